/*
 * Holds the data for one intercepted call. The constructor keeps the number of arguments and, when
 * the first argument is a byte array, keeps that array as the payload.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;

/** One intercepted call on a thread's stack: its arguments' payload, times and transaction context. */
public class TransformRecord {
    final ThreadContextInterceptor interceptor;
    byte[] classBytes;
    int length;
    long duration;
    long startTime;
    IBootTransactionContext transactionContext;

    TransformRecord(ThreadContextInterceptor interceptor, Object[] params) {
        this.interceptor = interceptor;
        // A null argument array counts as zero arguments, which leaves classBytes null.
        this.length = params != null ? params.length : 0;
        // An argument of any other type in the first position also leaves classBytes null.
        if (length > 0 && params[0] instanceof byte[]) {
            this.classBytes = (byte[]) params[0];
        }
    }

    public long getStartTime() {
        return startTime;
    }
}
