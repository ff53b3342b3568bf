package com.fenvetra.ee.agent.appagent.boot.transactionmonitor;

/** Boot-path holder of the transaction monitor, for templates inlined into classes of any loader. */
public final class TransactionMonitorBoot {
    private static volatile INonBootTransactionMonitor instance;

    private TransactionMonitorBoot() {
    }

    public static INonBootTransactionMonitor getInstance() {
        return instance;
    }

    public static void setInstance(INonBootTransactionMonitor monitor) {
        instance = monitor;
    }
}
