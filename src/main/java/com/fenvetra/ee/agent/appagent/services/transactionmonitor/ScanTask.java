package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

/** The periodic scan: scans the loaded classes, then saves the store of matched classes. */
class ScanTask implements ManagedResource {
    private final TransactionClassScanner scanner;

    ScanTask(TransactionClassScanner scanner, Object unused) {
        this.scanner = scanner;
    }

    public void run() {
        try {
            scanner.scanLoadedClasses();
            TransactionClassScanner.getResultSink(scanner).save();
        } catch (Throwable t) {
            TransactionClassScanner.getLog().error(t.getMessage(), t);
        }
    }
}
