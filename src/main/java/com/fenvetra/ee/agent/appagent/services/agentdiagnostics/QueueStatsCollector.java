/*
 * Periodic task that samples the registry of ConcurrentHashMapImpl instances. Each run clears the
 * totals, records how many maps exist, derives their growth per second against the previous run,
 * sums their sizes and logs the figures. lastSize carries over between runs, so the first run
 * measures growth from zero. The getters expose the figures from the most recent run.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Set;

public class QueueStatsCollector implements ManagedResource {
    private static final Logger log;
    /**
     * This public static is the divisor for growthRate, so a value of zero yields an infinite or
     * NaN rate rather than an exception.
     */
    public static int intervalSeconds = 60;
    public static boolean enabled = true;
    private int lastSize;
    private int averageSize;
    private int totalSize;
    private double growthRate;

    static {
        log = Logger.getLogger(decode(toXorChars("")));
    }

    @Override
    public void run() {
        boolean stopPropagation = AgentRuntimeFlags.breakFlag;
        reset();
        ConcurrentReferenceMap instanceMap = ConcurrentHashMapImpl.getInstanceMap();
        int size = instanceMap.size();
        // For example, 120 maps now and 60 last run with a 60-second interval give (120 - 60) / 60
        // = 1.0 maps per second; the cast to double keeps any fraction.
        growthRate = (size - lastSize) / (double) intervalSeconds;
        lastSize = size;
        Set<ConcurrentHashMapImpl> items = instanceMap.keySet();
        for (ConcurrentHashMapImpl item : items) {
            if (item != null) {
                totalSize += item.size();
                // This is recomputed on each item by integer division over the current map count.
                // Null keys add nothing to the sum but still count in the divisor. Sizes 5, 6 and
                // 8 over 3 maps give 19 / 3 = 6.
                averageSize = totalSize / instanceMap.size();
            }
            if (stopPropagation) {
                break;
            }
        }
        logStats();
    }

    /**
     * lastSize and growthRate are not reset here, because the next run needs the previous size.
     */
    private void reset() {
        totalSize = 0;
        averageSize = 0;
    }

    public int getLastSize() { return lastSize; }

    public int getAverageSize() { return averageSize; }

    public int getTotalSize() { return totalSize; }

    public double getGrowthRate() { return growthRate; }

    private void logStats() {
        log.info(strings[3]);
        log.info(strings[2] + lastSize);
        log.info(strings[0] + totalSize);
        log.info(strings[1] + averageSize);
    }

    private static final String[] strings = {decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars("")),
                                             decode(toXorChars(""))};

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3e;
        }
        return chars;
    }

    // reverses the XOR encoding of the string table
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0: key = 15; break;
                case 1: key = 62; break;
                case 2: key = 68; break;
                case 3: key = 84; break;
                default: key = 62; break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
