package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * LightweightException is a light-weight exception implementation without a stack trace.
 */
public class LightweightException extends Throwable {
    public LightweightException(String message) {
        super(message);
    }

     // Disable stack trace generation
    public synchronized Throwable fillInStackTrace() {
        return this;
    }
}
