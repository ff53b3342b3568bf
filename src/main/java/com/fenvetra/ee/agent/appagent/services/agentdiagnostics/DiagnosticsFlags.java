/*
 * Holds process-wide diagnostics state as static atomics: lifecycle flags such as started, active,
 * paused, failed, alerted and disabled, run timestamps, retry, error and warning counts, and a
 * source name. Each value is read and written on its own, so the getters give no combined snapshot
 * across fields. Most setters log the new value with a prefix from the string table before storing
 * it. The ready, timestamp, retry count and source name setters store without logging.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DiagnosticsFlags {

    private static Logger log = Logger.getLogger(decode(toXorChars("")));

    /**
     * started and active are separate flags with separate setters, and nothing here ties one to
     * the other.
     */
    private static AtomicBoolean started = new AtomicBoolean(false);
    /**
     * This flag starts true, while every other flag here starts false.
     */
    private static AtomicBoolean ready = new AtomicBoolean(true);
    private static AtomicBoolean paused = new AtomicBoolean(false);
    /**
     * Both timestamps start at 0 and are set only by callers; nothing here derives one from the
     * other.
     */
    private static AtomicLong lastRunMillis = new AtomicLong(0L);
    private static AtomicLong nextRunMillis = new AtomicLong(0L);
    private static AtomicBoolean failed = new AtomicBoolean(false);
    private static AtomicBoolean alerted = new AtomicBoolean(false);
    private static AtomicBoolean disabled = new AtomicBoolean(false);
    private static AtomicInteger retryCount = new AtomicInteger(0);
    private static AtomicInteger errorCount = new AtomicInteger(0);
    private static AtomicInteger warnCount = new AtomicInteger(0);
    private static AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Unlike the other fields, this is a plain static String with no atomic or volatile wrapper.
     */
    private static String sourceName;


    public static boolean isActive() {
        return active.get();
    }

    public static void setActive(boolean active) {
        log.info(strings[3] + active);
        // The parameter shadows the field, which is why the set goes through the class-qualified
        // name.
        DiagnosticsFlags.active.set(active);
    }

    public static boolean isStarted() {
        return started.get();
    }

    public static void setStarted(boolean started) {
        log.info(strings[1] + started);
        DiagnosticsFlags.started.set(started);
    }

    public static void setFailed(boolean b) {
        // The value is logged before it is stored, so a reader can still see the old value just
        // after the log line appears.
        log.info(strings[0] + b);
        failed.set(b);
    }

    public static void setAlerted(boolean b) {
        log.info(strings[7] + b);
        alerted.set(b);
    }

    public static void setDisabled(boolean b) {
        log.info(strings[5] + b);
        disabled.set(b);
    }

    public static boolean isReady() {
        return ready.get();
    }

    public static void setReady(boolean ready) {
        DiagnosticsFlags.ready.set(ready);
    }

    public static boolean isPaused() {
        return paused.get();
    }

    public static void setPaused(boolean paused) {
        log.info(strings[2] + paused);
        DiagnosticsFlags.paused.set(paused);
    }

    public static long getLastRunMillis() {
        return lastRunMillis.get();
    }

    public static void setLastRunMillis(long lastRunMillis) {
        DiagnosticsFlags.lastRunMillis.set(lastRunMillis);
    }

    public static long getNextRunMillis() {
        return nextRunMillis.get();
    }

    public static void setNextRunMillis(long nextRunMillis) {
        DiagnosticsFlags.nextRunMillis.set(nextRunMillis);
    }

    public static boolean isFailed() {
        return failed.get();
    }

    public static boolean isAlerted() {
        return alerted.get();
    }

    public static boolean isDisabled() {
        return disabled.get();
    }

    public static int getRetryCount() {
        return retryCount.get();
    }

    /**
     * This replaces the count, and the class has no increment helper, so callers compute the next
     * value themselves.
     */
    public static void setRetryCount(int retryCount) {
        DiagnosticsFlags.retryCount.set(retryCount);
    }

    public static int getErrorCount() {
        return errorCount.get();
    }

    public static void setErrorCount(int errorCount) {
        int passCount = AgentRuntimeFlags.passCount;
        log.info(strings[4] + errorCount);
        // This overwrites rather than adds, so callers must pass the running total.
        DiagnosticsFlags.errorCount.set(errorCount);
        if (AgentRuntimeFlags.constructedCount != 0) {
            passCount++;
            AgentRuntimeFlags.passCount = passCount;
        }
    }

    public static String getSourceName() {
        return sourceName;
    }

    public static void setSourceName(String sourceName) {
        DiagnosticsFlags.sourceName = sourceName;
    }

    public static void setWarnCount(int warnCount) {
        int passCount = AgentRuntimeFlags.passCount;
        log.info(strings[6] + warnCount);
        // Like the error count, this overwrites the stored value instead of accumulating it.
        DiagnosticsFlags.warnCount.set(warnCount);
        if (passCount != 0) {
            AgentRuntimeFlags.constructedCount++;
        }
    }

    public static int getWarnCount() {
        return warnCount.get();
    }

    /**
     * Log prefixes used by the setters, built at class initialisation; the setters index into it
     * directly.
     */
    private static final String[] strings = {decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars(""))};

    /**
     * Alters a lone character with 0x61; inputs of other lengths pass through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x61;
        }
        return chars;
    }

    // reverses the XOR encoding of the string table
    private static String decode(char[] chars) {
        // The key cycles through five values by index mod 5, and the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 108; break;
                case 1: key = 110; break;
                case 2: key = 73; break;
                case 3: key = 64; break;
                default: key = 97; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
