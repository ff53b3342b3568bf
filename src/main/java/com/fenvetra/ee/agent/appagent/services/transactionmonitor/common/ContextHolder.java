package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;

/**
 * Holds the transaction monitor context shared by the interceptors.
 */
public interface ContextHolder {
    void setContext(TransactionMonitorAgent context);
    TransactionMonitorAgent getContext();
}
