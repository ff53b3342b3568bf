/*
 * Accumulates the count, total, minimum and maximum of transaction durations, plus an error count
 * and a sampled flag. Every method locks the instance, so recordSample's call into recordTime
 * re-enters the same lock and the getters never see a half-applied sample.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

/** Times and errors of the ended transactions of one name. */
public class TransactionStats implements TransactionStatistics, TransactionSampler {
    private int invocations;
    private int errors;
    private long total;
    /**
     * Starts at Long.MAX_VALUE so the first recorded time becomes the minimum; getMinTime returns
     * 0 instead while invocations is 0.
     */
    private long min = Long.MAX_VALUE;
    private long max;
    private boolean sampled;

    public synchronized void recordTime(long time) {
        invocations++;
        total += time;
        min = Math.min(min, time);
        max = Math.max(max, time);
    }

    public synchronized void recordSample(long time, int errorCount, boolean sample) {
        recordTime(time);
        errors += errorCount;
        sampled |= sample;
    }

    public synchronized int getErrorCount() { return errors; }
    public synchronized long getTotalTime() { return total; }
    public synchronized long getMaxTime() { return max; }
    public synchronized int getInvocationCount() { return invocations; }
    public synchronized long getMinTime() { return invocations == 0 ? 0 : min; }
    /**
     * Integer division truncates: times 3, 4 and 4 (total 11) give 3.
     */
    public synchronized long getAverageTime() { return invocations == 0 ? 0 : total / invocations; }
    public synchronized boolean isSampled() { return sampled; }
}
