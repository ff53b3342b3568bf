/*
 * Keeps one process-wide ContextHolder that stores a TransactionMonitorAgent in a volatile field,
 * so a context set on one thread is seen by readers on others. getInstance creates the default
 * holder on first use, and setInstance can swap in another implementation, which getInstance then
 * returns.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;

/**
 * Lazily created, replaceable singleton {@link ContextHolder}. The instance is created with
 * double-checked locking on the volatile {@link #instance} field.
 */
public class SingletonContextHolder implements ContextHolder {

    private volatile TransactionMonitorAgent context;

    private static volatile ContextHolder instance;

    public static ContextHolder getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Rechecks under the class lock, so two threads that both pass the unsynchronized null check
     * in getInstance create only one holder.
     */
    private static synchronized ContextHolder createInstance() {
        if (instance == null) {
            instance = new SingletonContextHolder();
        }
        return instance;
    }

    public static synchronized void setInstance(ContextHolder instance) {
        SingletonContextHolder.instance = instance;
    }

    private SingletonContextHolder() {
        //do nothing
    }

    @Override
    public void setContext(TransactionMonitorAgent context) {
        this.context = context;
    }

    @Override
    public TransactionMonitorAgent getContext() {
        return this.context;
    }
}
