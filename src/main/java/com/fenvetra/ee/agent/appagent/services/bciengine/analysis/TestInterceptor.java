package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.AbstractBciMethodInterceptor;

/**
 * Interceptor that ClassVerifier weaves into every method of the class under verification; it does nothing when called.
 */
public class TestInterceptor extends AbstractBciMethodInterceptor {

    @Override
    public Object onMethodBeginTracked(Object target, String className, String methodName, Object[] params, int id) {
        return null;
    }

    @Override
    public void onMethodEndTracked(Object target, Object returnValue, String className, String methodName, Object[] params, Throwable thrownExceptions, Object state, int id) {
    }

    /** No fixed fast-interceptor id. */
    public int getInterceptorId() {
        return -1;
    }

    public String getName() {
        return getClass().getName();
    }

    public String getDescription() {
        return getName();
    }
}
