/*
 * Turns memory measurement events into log output: each measured size is logged at debug, and each
 * threshold alert is logged as a warning and, when a logs directory was given, appended as a
 * timestamped line to memory-alerts.log there.
 */
package com.fenvetra.ee.util.memory;

import com.fenvetra.ee.util.logging.Logger2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/** Logs memory measurements (debug) and threshold alerts (warn, also appended to a file in the logs directory). */
public class MemoryEventReporter implements MemoryStatusListener, MemoryAlertListener {
    private final Logger2 log;
    private final File alertFile;

    public MemoryEventReporter(Logger2 log, String logsDir) {
        this.log = log;
        // A null directory turns off the alert file; alerts still reach the log.
        this.alertFile = logsDir == null ? null : new File(logsDir, "memory-alerts.log");
    }

    public void onMeasured(String name, long bytes, int objects) {
        if (log.isDebugEnabled()) {
            log.debug(name + ": " + bytes + " bytes in " + objects + " objects");
        }
    }

    public void onThresholdReached(String name, long bytes, long threshold) {
        String msg = name + ": " + bytes + " bytes, threshold " + threshold;
        log.warn(msg);
        if (alertFile != null) {
            // The file is reopened in append mode for each alert, so earlier lines stay; a write
            // failure is only logged as a warning and never reaches the caller.
            try (Writer w = new FileWriter(alertFile, true)) {
                w.write(new Date() + " " + msg + System.lineSeparator());
            } catch (IOException e) {
                log.warn(alertFile + ": " + e);
            }
        }
    }
}
