/*
 * Groups the parts of one process snapshot: a summary, call graph data, allocation graph data,
 * transaction properties and BT call statistics. The constructor supplies a fresh summary and the
 * shared RequestSegmentData.EMPTY_NVPS properties, so validate and countProps work before any
 * setter runs. validate checks the summary's timings and throws with messages built once in the
 * static block.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoMarker2
public class ProcessSnapshotData implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    /**
     * Both defaults are non-null, so a new instance can be validated and counted without further
     * setup.
     */
    public ProcessSnapshotData() {
        processSnapshotDataSummary = new ProcessSnapshotDataSummary();
        // Shared empty array; countProps reads its length without a null check, so passing null to
        // setTransactionProperties makes countProps throw NullPointerException.
        transactionProperties = RequestSegmentData.EMPTY_NVPS;
    }

    public ProcessCallGraphData getSnapshotData() {
        return snapshotData;
    }

    public void setSnapshotData(ProcessCallGraphData snapshotData) {
        this.snapshotData = snapshotData;
    }

    public NameValuePair[] getTransactionProperties() {
        return transactionProperties;
    }

    public void setTransactionProperties(NameValuePair[] transactionProperties) {
        this.transactionProperties = transactionProperties;
    }

    public ProcessSnapshotBTCalls[] getBtCalls() {
        return btCalls;
    }

    public void setBtCalls(ProcessSnapshotBTCalls[] btCalls) {
        this.btCalls = btCalls;
    }

    public ProcessSnapshotDataSummary getProcessSnapshotDataSummary() {
        return processSnapshotDataSummary;
    }

    public void setProcessSnapshotDataSummary(
            ProcessSnapshotDataSummary processSnapshotDataSummary) {
        this.processSnapshotDataSummary = processSnapshotDataSummary;
    }

    public ProcessAllocationGraphData getAllocationData() {
        return allocationData;
    }

    public void setAllocationData(ProcessAllocationGraphData allocationData) {
        this.allocationData = allocationData;
    }

    // Decodes the validation messages with a five-character XOR key.
    static {
        char timeChars[] = "".toCharArray();
        int i = timeChars.length;
        for (int j = 0; j < (i = timeChars.length); j++)
            timeChars[j] = (char) (timeChars[j] ^ "+t1_3".charAt(j % 5));

        TIME_TAKEN_MESSAGE = (new String(timeChars)).intern();
        char startChars[] = "".toCharArray();
        int k = startChars.length;
        for (int l = 0; l < (k = startChars.length); l++)
            startChars[l] = (char) (startChars[l] ^ "+t1_3".charAt(l % 5));

        LOCAL_START_TIME_MESSAGE = (new String(startChars)).intern();
        char cpuChars[] = "".toCharArray();
        int i1 = cpuChars.length;
        for (int j1 = 0; j1 < (i1 = cpuChars.length); j1++)
            cpuChars[j1] = (char) (cpuChars[j1] ^ "+t1_3".charAt(j1 % 5));

        CPU_TIME_MESSAGE = (new String(cpuChars)).intern();
    }

    /**
     * Time taken may be -1 but no other negative value, while local start time and CPU time must
     * be zero or more. For example, -1 passes, -2 throws with TIME_TAKEN_MESSAGE and 0 passes. The
     * checks run in this order, so the first failing field decides the message, and a null summary
     * throws NullPointerException.
     */
    public void validate() {
        if (processSnapshotDataSummary.getTimeTakenInMilliSecs() < 0
				&& processSnapshotDataSummary.getTimeTakenInMilliSecs() != -1)
			throw new IllegalArgumentException(TIME_TAKEN_MESSAGE);
		if (processSnapshotDataSummary.getLocalStartTime() < 0L)
			throw new IllegalArgumentException(LOCAL_START_TIME_MESSAGE);
		if (processSnapshotDataSummary.getCpuTimeTakenInMilliSecs() < 0L)
			throw new IllegalArgumentException(CPU_TIME_MESSAGE);
        else
            return;
    }

    /**
     * Unlike countBtCalls there is no null check; this relies on the constructor default or a
     * non-null setter argument.
     */
    public int countProps() {
        return transactionProperties.length;
    }

    /**
     * A null array counts as zero calls, so callers need no null check before looping.
     */
    public int countBtCalls() {
        if (btCalls == null)
            return 0;
        else
            return btCalls.length;
    }

    private ProcessSnapshotBTCalls btCalls[];
    private ProcessCallGraphData snapshotData;
    private ProcessAllocationGraphData allocationData;
    private NameValuePair[] transactionProperties;
    /**
     * Package-private, so code in the same package can reach the summary directly; validate
     * dereferences it without a null check.
     */
    ProcessSnapshotDataSummary processSnapshotDataSummary;
    private final static String TIME_TAKEN_MESSAGE;
    private final static String LOCAL_START_TIME_MESSAGE;
    private final static String CPU_TIME_MESSAGE;
}
