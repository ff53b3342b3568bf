/*
 * Holds the state of one pass over an array of loaded classes: the class array, the name map and
 * set, the rule and point sets, the full-scan flag, a changed flag and the resume index. run hands
 * this batch to the scanner's static runScanBatch. The package-private fields are reached directly
 * there.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.util.javaspecific.ManagedResource;

import java.util.Map;
import java.util.Set;

/** One scan over the loaded classes, run in budgeted slices; {@link #index} is where the next slice resumes. */
class ScanBatch implements ManagedResource {
    private final TransactionClassScanner scanner;
    final Class[] classes;
    final Map<String, String> changedClassNames;
    final Set<String> instrumentedClassNames;
    final Set<InstrumentationPoint> rules;
    final boolean fullScan;
    /**
     * Not final, unlike most fields, so it can be updated as the scan proceeds.
     */
    boolean changed;
    final Set<InstrumentationPoint> pointsToApply;
    /**
     * Not set by the constructor, so a new batch starts at class zero.
     */
    int index;

    ScanBatch(TransactionClassScanner scanner, Class[] classes, Map<String, String> changedClassNames, Set<String> instrumentedClassNames,
              Set<InstrumentationPoint> rules, boolean fullScan, boolean changed, Set<InstrumentationPoint> pointsToApply, Object unused) {
        this.scanner = scanner;
        this.classes = classes;
        this.changedClassNames = changedClassNames;
        this.instrumentedClassNames = instrumentedClassNames;
        this.rules = rules;
        this.fullScan = fullScan;
        this.changed = changed;
        this.pointsToApply = pointsToApply;
    }

    public void run() {
        TransactionClassScanner.runScanBatch(scanner, this);
    }
}
