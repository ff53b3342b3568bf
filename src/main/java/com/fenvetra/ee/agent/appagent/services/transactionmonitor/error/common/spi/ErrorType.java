package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

/** Kinds of error a transaction can report. */
public enum ErrorType {
    AGENT_INTERNAL_ERROR
}
