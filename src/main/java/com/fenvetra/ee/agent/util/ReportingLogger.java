/*
 * Sends each message to a log4j logger and, once a second logger is set, to it as well; the debug
 * check asks only the log4j logger.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.util.org.apache.log4j.Logger;

/** Writes to a log4j logger and, once set, to the instrumentation log as well. */
public class ReportingLogger {
    private final Logger log;
    /**
     * Volatile so that a sink set on one thread is seen by threads that log; null until setSink is
     * called.
     */
    private volatile Logger2 sink;

    public ReportingLogger(Logger log) {
        this.log = log;
    }

    public void setSink(Logger2 sink) {
        this.sink = sink;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(String message) {
        log.debug(message);
        if (sink != null) sink.debug(message);
    }

    public void info(String message) {
        log.info(message);
        if (sink != null) sink.info(message);
    }

    public void warn(String message) {
        log.warn(message);
        if (sink != null) sink.warn(message);
    }

    public void error(String message, Throwable t) {
        log.error(message, t);
        // The sink has no error call here, so it gets the message as a warning and then the
        // throwable on its own.
        if (sink != null) {
            sink.warn(message);
            sink.logException(t);
        }
    }
}
