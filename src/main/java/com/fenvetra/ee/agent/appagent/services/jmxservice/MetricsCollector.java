/*
 * Singleton that holds collector settings and formats them into a one-line report. The settings
 * are an enabled flag, a buffer size stored in bytes, start and end timestamps, and an optional
 * ReportListener. Labels for the report and the log output come from a string table built at class
 * load, with each entry passed through prepareChars and then decodeString. setEnabled and
 * buildReport share static fields of AgentRuntimeFlags: buildReport increments constructedCount
 * while stateFlag is set, and setEnabled inverts stateFlag once that count is non-zero.
 */
package com.fenvetra.ee.agent.appagent.services.jmxservice;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.ReportListener;
import com.fenvetra.util.org.apache.log4j.Logger;

public class MetricsCollector {
    protected static final Logger logger;


    public static final int BYTES_PER_MB = 1024 * 1024;

    public static final int DEFAULT_INTERVAL = 5;

    /**
     * Kept in bytes; the MB setter and getter multiply and divide by BYTES_PER_MB, so the default
     * of 5 MB is 5242880 bytes.
     */
    protected int bufferSize = 5 * BYTES_PER_MB;


    protected static volatile MetricsCollector instance;
    
    protected boolean enabled = true;


    protected long start;


    protected long end;
    
    private ReportListener listener;

    private static final String[] stringTable = {decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")), decodeString(prepareChars("")), decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    static {
        logger = Logger.getLogger(decodeString(prepareChars("")));
    }

    public static MetricsCollector getInstance() {
        // Unsynchronised first check; initInstance repeats it under the class lock so that only
        // one instance is created, and the volatile field publishes it.
        if (instance == null) {

            initInstance();
        }
        return instance;
    }


    private synchronized static MetricsCollector initInstance() {

        if (instance == null) {
            instance = new MetricsCollector();
        }
        return instance;

    }

    protected MetricsCollector() {

    }

    public void setEnabled(boolean enabled) {
        // The flag is read before anything changes, so the inversion below is relative to its
        // value on entry.
        boolean v = AgentRuntimeFlags.stateFlag;
        this.enabled = enabled;
        String status = (this.enabled ? stringTable[8] : stringTable[10]);
        logger.info(stringTable[9] + status);
        // flips the shared runtime flag once instances have been counted
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.stateFlag = !v;
        }
    }

    public void setBufferSizeMb(int value) {
        // Uses int arithmetic, so values above 2047 MB exceed the int range.
        this.bufferSize = value * BYTES_PER_MB;
    } 

    public boolean isEnabled() {
        return enabled;
    }

    public int getBufferSizeMb() {
        // Integer division, so 5242880 bytes reports 5 and any remainder below 1 MB is dropped.
        return bufferSize / BYTES_PER_MB;
    }

    public String buildReport(String name) {

        boolean ve = AgentRuntimeFlags.stateFlag;

        StringBuilder report = new StringBuilder(512);


        report.append(stringTable[0]).append(name).append(stringTable[2]);


        report.append(stringTable[5]).append(end).append(stringTable[4]).append(start).append(stringTable[7]);

        // Uses the stored timestamps as they are. If end was never set or comes before start, the
        // result is zero or negative; for example, start 100 and end 40 gives -60.
        long duration = end - start;

        report.append(stringTable[6] + duration + stringTable[3]).append(bufferSize);

        report.append(stringTable[1]);

        String summary = report.toString();

        // The flag value captured at method entry decides whether the shared counter is
        // incremented.
        if (ve) {
            int s = AgentRuntimeFlags.constructedCount;
            s++;
            AgentRuntimeFlags.constructedCount = s;
        }


        return summary;
    }

    public boolean isActive() {
        return enabled;
    }


    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void logMessage(String msg) {
        // Messages are dropped when no listener is set.
        if (listener != null) {
            listener.onMessage(msg);
        }
    }

    public void setListener(ReportListener listener) {
        this.listener = listener;
    }


    private static char[] prepareChars(String word) {

        char[] result = word.toCharArray();

        // Only single-character input is XORed here, with 0x12, before decodeString XORs every
        // character again with its position key.
        if (result.length == 1) {
            result[0] ^= 0x12;
        }

        return result;
    }

    private static String decodeString(char[] raw) {


        // Mutates the passed array in place; callers pass the fresh copy made by prepareChars.
        char[] result = raw;
        int resultLength = result.length;

        for (int i = 0; i < resultLength; i++) {
            char item = result[i];
            byte key;
            switch (i % 5) {
                case 0:
                    key = 0x76;
                    break;
                case 1:
                    key = 0x1d;
                    break;
                case 2:
                    key = 0x54;
                    break;
                case 3:
                    key = 0x22;
                    break;
                default:
                    key = 0x12;
                    break;
            }
            char mutation = (char) (item ^ key);
            result[i] = mutation;
        }
        String decoded = new String(result);
        return decoded.intern();

    }
}
