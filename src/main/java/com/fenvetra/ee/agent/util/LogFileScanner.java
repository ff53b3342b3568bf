/*
 * Reads a text file line by line and tracks lines that fully match either of two compiled
 * patterns, keyed by each match's first captured group. Each key gets a counter entry holding a
 * running count and a flag that records whether its most recent match came from the start pattern.
 * Once the scan count reaches flushInterval, qualifying keys are registered with the AgentContext
 * as starts-with string-match filters, and all counters are cleared.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.StringMatchFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.javaspecific.scheduler.Schedulers;
import com.fenvetra.ee.util.spi.ManagedExecutor;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileScanner implements FileVisitor {

    /**
     * Both entries are decoded once, at class load, through toXorChars and then toXorString. Index
     * 0 becomes startPattern and index 1 becomes endPattern.
     */
    private static final String[] patternStrings = {
    		toXorString(toXorChars("")), toXorString(toXorChars(""))
    };

    private static final Logger LOG = Logger.getLogger(toXorString(toXorChars("")));
    
    /**
     * Each pattern needs a capturing group 1, because scan calls group(1) after a whole-line
     * match.
     */
    Pattern startPattern = Pattern.compile(patternStrings[0]);
    Pattern endPattern = Pattern.compile(patternStrings[1]);
    /**
     * After its increment in scan, this starts at 1, so a flushInterval of zero or less never
     * triggers a flush.
     */
    int readCount = 0;
    private boolean enabled = true;
    private final int flushInterval;
    private final int minCount;
    private AgentContext eventSink;
    Map<String, CounterEntry> entries = new HashMap<String, CounterEntry>();

    public LogFileScanner(int flushInterval, int minCount, AgentContext eventSink) {
        this.flushInterval = flushInterval;
        this.minCount = minCount;
        this.eventSink = eventSink;
    }

    @Override
    public void scan(File file, boolean deleteAfterScan) {
        // A disabled scanner returns at once, so the file is also left undeleted.
        if (!enabled) {
            return;
        }

        readCount++;

        BufferedReader br = null;
        String strLine = null;
        try {
            br = new BufferedReader(new FileReader(file));

            while ((strLine = br.readLine()) != null) {
                Matcher matcher = null;
                boolean start = false;
                String matchString = null;
                // The start pattern is tried first, so a line matching both patterns counts as a
                // start. A line matching neither pattern is skipped.
                if ((matcher = startPattern.matcher(strLine)).matches()) {
                    matchString = matcher.group(1);
                    start = true;
                } else if ((matcher = endPattern.matcher(strLine)).matches()) {
                    matchString = matcher.group(1);
                }
                if (matchString != null) {
                    record(matchString, start);
                }

            }
            // This is checked only after the whole file is read. With flushInterval 3, the third
            // scan reports and then clears the counters.
            if (readCount == flushInterval) {
                reportUnmatched();
                reset(true);
            }
        } catch (Exception e) {//Catch exception if any
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                    // The file is deleted only after the reader closes without an IOException.
                    if (deleteAfterScan) {
                        file.delete();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void reportUnmatched() {
        for (String key : entries.keySet()) {
            CounterEntry ce = entries.get(key);
            // The comparison is strict, so with minCount 200 a key needs 201 records. A false
            // dirty flag means the key's latest record came from the end pattern.
            if (!ce.dirty && ce.count > minCount) {
                eventSink.addObserver(new StringMatchFilter(new StringMatch(StringMatchType.STARTSWITH,key)));

            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Calling reset(false) turns later scans into no-ops, while the call from scan passes true and
     * keeps scanning with empty counts.
     */
    public void reset(boolean enable) {
        this.enabled = enable;
        entries.clear();
        readCount = 0;
    }

    private void record(String matchString, boolean start) {
        String key = matchString.substring(0, matchString.lastIndexOf(""));
        CounterEntry c = entries.get(key);
        if (c == null) {
            c = new CounterEntry(this);
            entries.put(key, c);
        }
        // The flag is overwritten on every record, so only the latest match decides it. The count
        // adds up start and end matches together.
        c.dirty = start;
        c.count++;
    }

    public static void main(String[] args) {
        ManagedExecutor schedulerService = Schedulers.newScheduler(1);
        // A flushInterval of 1 makes this single scan report right away.
        LogFileScanner s = new LogFileScanner(1, 200, new AgentContext(null, null, schedulerService));


        File file = new File(args[0]);

        s.scan(file, false);
    }

    /**
     * Only a one-character input is XORed here, with 'V'. Longer input is returned unchanged, and
     * toXorString then decodes it.
     */
    private static char[] toXorChars(final String in) {
        char[] chars = in.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'V';
            return chars;
        }
        return chars;
    }

    // Decodes an encoded string constant with a repeating five-character XOR key.
    private static String toXorString(final char[] chars) {
        // The given array is changed in place, and intern returns the canonical String instance.
        for (int i = 0, length = chars.length; i < length; i++) {
            switch (i % 5) {
                case 0: {
                    chars[i] = (char)(chars[i] ^ '9');
                    break;
                }
                case 1: {
                    chars[i] = (char)(chars[i] ^ 'u');
                    break;
                }
                case 2: {
                    chars[i] = (char)(chars[i] ^ '=');
                    break;
                }
                case 3: {
                    chars[i] = (char)(chars[i] ^ '5');
                    break;
                }
                case 4: {
                    chars[i] = (char)(chars[i] ^ 'V');
                    break;
                }
            }
        }
        return new String(chars).intern();
    }
}
