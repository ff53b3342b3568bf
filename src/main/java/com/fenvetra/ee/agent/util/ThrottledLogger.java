/*
 * Wraps a Logger so that, when the wrapped logger has debug disabled, debug messages are written
 * at INFO under a character budget shared by all instances. The budget of limit characters per
 * window of windowSeconds is tracked in static counters updated by compare-and-set style loops.
 * Messages over budget are dropped, and their lengths are added to a burst counter. When a window
 * ends, the first caller resets the counters under the class lock and logs a summary if anything
 * was dropped.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.DateMath;
import com.fenvetra.ee.util.javaspecific.DefaultIntState;
import com.fenvetra.ee.util.javaspecific.DefaultTimeMarker;
import com.fenvetra.ee.util.spi.IntState;
import com.fenvetra.ee.util.spi.TimestampHolder;
import com.fenvetra.util.org.apache.log4j.Logger;

public class ThrottledLogger extends LoggerAdapter {
    /**
     * Start of the current window in milliseconds, compared against DateMath.currentMillis.
     */
    private static TimestampHolder windowStart;
    private static IntState usedCount;
    private static IntState burstCount;
    /**
     * Window length in seconds, though held as a timestamp offset; multiplied by 1000 wherever it
     * is compared.
     */
    private static TimestampHolder windowSeconds;
    /**
     * Character budget per window; volatile so setLimit reaches other threads without locking.
     */
    private static volatile int limit;
    private static final String[] strings;
    
    public ThrottledLogger(final Logger logger) {
        super(logger);
    }
    
    // Returns true when the window's budget is used up; the overflow is counted separately.
    private boolean isOverLimit(final int messageLength) {
        final long currentTime = DateMath.currentMillis();
        final long windowTime = ThrottledLogger.windowStart.getOffset();
        // Quick check without the lock; resetWindow repeats it under the lock.
        if (currentTime >= windowTime + ThrottledLogger.windowSeconds.getOffset() * 1000L) {
            this.resetWindow();
        }
        int usedTotal;
        do {
            usedTotal = ThrottledLogger.usedCount.getValue();
            if (usedTotal >= ThrottledLogger.limit) {
                int deferredTotal;
                do {
                    deferredTotal = ThrottledLogger.burstCount.getValue();
                } while (!ThrottledLogger.burstCount.isWithin(deferredTotal, deferredTotal + messageLength));
                return true;
            }
        } while (!ThrottledLogger.usedCount.isWithin(usedTotal, usedTotal + messageLength));
        return false;
    }
    
    private void resetWindow() {
        synchronized (ThrottledLogger.class) {
            final long currentTime = DateMath.currentMillis();
            long windowTime = ThrottledLogger.windowStart.getOffset();
            final long windowMillis = ThrottledLogger.windowSeconds.getOffset() * 1000L;
            // Rechecked under the lock because another thread may have reset the window between
            // the unlocked check and here.
            final boolean rolledOver = currentTime >= windowTime + windowMillis;
            if (!rolledOver) {
                return;
            }
            final int deferredCount = ThrottledLogger.burstCount.getValue();
            if (deferredCount > 0) {
                this.logger.info(ThrottledLogger.strings[1] + ThrottledLogger.burstCount + ThrottledLogger.strings[0]);
            }
            // Both counters are zeroed and the window restarts at the current time, so the next
            // window is measured from this reset, not from the previous window's end.
            ThrottledLogger.usedCount.setValue(0);
            ThrottledLogger.burstCount.setValue(0);
            ThrottledLogger.windowStart.setOffset(DateMath.currentMillis());
        }
    }
    
    /**
     * Throttling applies only on the INFO path; with debug enabled on the wrapped logger, messages
     * go straight to debug with no budget.
     */
    @Override
    public void debug(final String msg) {
        if (!this.logger.isDebugEnabled()) {
            if (this.isOverLimit(msg.length())) {
                return;
            }
            this.logger.info(msg);
            if (!AgentRuntimeFlags.fallThrough) {
                return;
            }
        }
        this.logger.debug(msg);
    }
    
    public static long getWindowSeconds() {
        return ThrottledLogger.windowSeconds.getOffset();
    }
    
    public static int getLimit() {
        return ThrottledLogger.limit;
    }
    
    public static void setWindowSeconds(final long windowSeconds) {
        ThrottledLogger.windowSeconds.setOffset(windowSeconds);
    }
    
    public static void setLimit(final int limit) {
        ThrottledLogger.limit = limit;
    }
    
    /**
     * Always true, so callers build every debug message and leave the decision to debug().
     */
    @Override
    public boolean isDebugEnabled() {
        return true;
    }
    
    // XOR-decodes an embedded string with a five-byte repeating key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 14;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    static {
        strings = new String[] { decode(""), decode("") };
        ThrottledLogger.windowStart = new DefaultTimeMarker(DefaultTimeMarker.UNSET_OFFSET);
        ThrottledLogger.usedCount = new DefaultIntState(0);
        ThrottledLogger.burstCount = new DefaultIntState(0);
        // Defaults are a 300-second window and a budget of 1,000,000 characters.
        ThrottledLogger.windowSeconds = new DefaultTimeMarker(300L);
        ThrottledLogger.limit = 1000000;
    }
}
