package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/**
 * Error identity provides a way to uniquely identify errors.
 */
public interface ErrorIdentity {
    boolean equals(Object o);
    int hashCode();
}
