/*
 * Gives boot-path code the current transaction's context, through TransactionMonitorBoot.
 */
package com.fenvetra.ee.agent.appagent.boot.transactionmonitor;
public interface INonBootTransactionMonitor {
    IBootTransactionContext getBootCurrentTransaction();
}
