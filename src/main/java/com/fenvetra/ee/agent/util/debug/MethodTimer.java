/*
 * Times method calls per thread. Each thread keeps three TimerCell arrays, for start times, counts
 * and totals, indexed by Id ordinal. A thread's first startTimer creates its arrays and registers
 * them as a TimerSet in samples. stopTimer adds the elapsed nanoseconds and increments the count.
 * printReport and takeSnapshot suspend timing, sum every registered sample and reset each one.
 * ReportTask is scheduled every 60 seconds whenever the Id enum has members.
 */
package com.fenvetra.ee.agent.util.debug;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Vector;

/**
 * Simple timers.  Supports tracking the duration and counts of method invocations by instrumenting them.
 * Only the ids listed in the timed ids are enabled.
 */
public class MethodTimer {
    /** The timed methods. */
    public enum Id { EUMReadHeader, EUMOnTxBegin, EUMWatchCheck }
    /**
     * Cleared during aggregation so that startTimer and stopTimer return at once.
     */
    private static boolean enabled = true;


  private static final Logger logger = Logger.getLogger(decode(prepare("")));

    /**
     * Only ids listed here get an enabled flag and appear in reports; since the list is empty,
     * every flag is false and printReport logs no ids.
     */
    final static Id[] timedIds   = new Id[]{
        };
    /**
     * Indexed by Id ordinal and filled once in the static block.
     */
    public final static boolean[] enabledFlags;


    private static final String[] labels = new String[]{
           decode(prepare("")),
          decode(prepare("")),
           decode(prepare(""))};

    static {
        enabledFlags = new boolean[Id.values().length];
        for (int i = 0; i < enabledFlags.length; i++) {
            enabledFlags[i] = isIdEnabled(i);
        }
        // The length equals the number of Id constants, not the number of timed ids, so the report
        // is scheduled even when no id is timed.
        if (enabledFlags.length > 0) {
            ScheduledExecutorProvider.getTimedExecutor().scheduleAtRate(new ReportTask(),
                    60, 60, AgentTimeUnit.SECONDS);
        }
    }

    /**
     * Each wrapper checks enabledFlags first, so a disabled id costs only one array read.
     */
    public static void stopReadHeaderTimer() {
        if (enabledFlags[Id.EUMReadHeader.ordinal()]) {
            stopTimer(Id.EUMReadHeader);
        }
    }

    public static void startReadHeaderTimer() {
        if (enabledFlags[Id.EUMReadHeader.ordinal()]) {
            startTimer(Id.EUMReadHeader);
        }
    }

    public static void stopOnTxBeginTimer() {
        if (enabledFlags[Id.EUMOnTxBegin.ordinal()]) {
            stopTimer(Id.EUMOnTxBegin);
        }
    }

    public static void startOnTxBeginTimer() {
        if (enabledFlags[Id.EUMOnTxBegin.ordinal()]) {
            startTimer(Id.EUMOnTxBegin);
        }
    }

    public static void stopWatchCheckTimer() {
        if (enabledFlags[Id.EUMWatchCheck.ordinal()]) {
            stopTimer(Id.EUMWatchCheck);
        }
    }

    private static boolean isIdEnabled(int idNum) {
        for (Id id : timedIds) {
            if (id.ordinal() == idNum) {
                return true;
            }
        }
        return false;
    }

    static ThreadLocal<TimerCell[]> threadStarts = new ThreadLocal();
    static ThreadLocal<TimerCell[]> threadCounts = new ThreadLocal();
    static ThreadLocal<TimerCell[]> threadTotals = new ThreadLocal();

    /**
     * On a thread's first call, creates its three arrays and adds them to samples, so aggregation
     * on another thread can read them by reference.
     */
    public static void startTimer(Id id) {
        if (!enabled) {
            return;
        }
        if (threadStarts.get() == null) {
            TimerCell startTimeNanos = new TimerCell();
            threadStarts.set(createTimerArray());
            threadStarts.get()[id.ordinal()] = startTimeNanos;
            threadCounts.set(createTimerArray());
            threadTotals.set(createTimerArray());
            samples.add(new TimerSet(threadStarts.get(), threadCounts.get(), threadTotals.get()));
        }
        // Each call overwrites the previous start, so nested starts of the same id measure only
        // from the latest one.
        threadStarts.get()[id.ordinal()].value = System.nanoTime();
    }

    /**
     * Requires an earlier startTimer for this id on the same thread. A start at 1000 and a stop at
     * 1500 add 500 to the total and 1 to the count.
     */
    public static void stopTimer(Id id) {
        if (!enabled) {
            return;
        }
        threadTotals.get()[id.ordinal()].value += (System.nanoTime() - threadStarts.get()[id.ordinal()].value);
        threadCounts.get()[id.ordinal()].value += 1;
    }

    /**
     * Gives every slot its own TimerCell so that values can be added in place.
     */
    private static TimerCell[] createTimerArray() {
        final boolean loopBreakers = AgentRuntimeFlags.stopLoops;

        TimerCell[] arr = new TimerCell[Id.values().length];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = new TimerCell();
            if(loopBreakers){
                break;
            }
        }
        return arr;
    }

    /**
     * Vector synchronizes add and toArray, so threads can register while a report copies the list.
     */
    static Vector<TimerSet> samples = new Vector();

    private static TimerSet aggregateSamples() {
        final boolean loopBreakers = AgentRuntimeFlags.stopLoops;

        // Copying to an array lets summing run outside the lock. Each sample is reset after its
        // values are added, so a report covers only the time since the previous one.
        TimerSet[] samplesCopy = samples.toArray(new TimerSet[samples.size()]);
        TimerSet combined = new TimerSet(createTimerArray(), createTimerArray(), createTimerArray());
        for (TimerSet timerSet : samplesCopy) {
            for (Id id : timedIds) {
                combined.counts[id.ordinal()].value += timerSet.counts[id.ordinal()].value;
                combined.totals[id.ordinal()].value += timerSet.totals[id.ordinal()].value;
                if(loopBreakers){
                    break;
                }
            }
            timerSet.reset();
            if(loopBreakers){
                break;
            }
        }
        return combined;
    }

    /**
     * Logs the cumulative counts and times of the timed ids.
     */
    public static void printReport() {
        final boolean loopBreakers = AgentRuntimeFlags.stopLoops;

        // Timing is suspended while aggregating and resumed in finally, even if logging throws.
        enabled = false;
        try {
            TimerSet combined = aggregateSamples();
            for (Id id : timedIds) {
                long count = combined.counts[id.ordinal()].value;
                long total = combined.totals[id.ordinal()].value;
                logger.info(id.name());
                logger.info(labels[2] + count);
                logger.info(labels[1] + total);
                // Mean nanoseconds per call. Floating-point division turns a count of 0 into NaN
                // or infinity instead of throwing.
                logger.info(labels[0] + (1.0 * total / count));
                if(loopBreakers){
                    AgentRuntimeFlags.constructedCount++;
                    break;
                }
            }
        } finally {
            enabled = true;
        }
    }

    /**
     * Waits 50 ms after disabling so that in-flight timings can finish before aggregating. An
     * interrupt during the sleep is printed and aggregation still runs. Returns null if
     * aggregation throws.
     */
    public static TimerSet takeSnapshot() {
        enabled = false;
        try {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                ex.printStackTrace(System.out);
            }
            return aggregateSamples();
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        } finally {
            enabled = true;
        }
        return null;
    }


    static Logger getLogger() {
        return logger;
    }

    /**
     * First step of reversing the encoding of a stored string.
     */
    private static char[] prepare(String encoded) {
        // Only single-character strings get an extra XOR with 0x37 before decode; longer strings
        // pass through unchanged.
        char[] chars = encoded.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x37;
        }
        return chars;
    }

    /**
     * Reverses the XOR encoding of a stored string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key cycles through five values by index modulo 5; the result is interned.
            switch (i % 5) {
                case 0:
                    key = 16;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 119;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
