/*
 * Prints each message whose level is at or above a settable minimum to a print stream as one line
 * of level, optional name and text, followed by the stack trace of any throwable. Every severity
 * method funnels into log, which does the filtering, and the enabled checks read the same level
 * field.
 */
package com.fenvetra.ee.util.logging;

import java.io.PrintStream;

/** Writes messages at INFO and above (or down to the set level) to a print stream. */
public class SimpleLogger implements ILogger, LoggingFacade {
    private final String name;
    private final PrintStream out;
    /**
     * Volatile so that a level set on one thread is seen by logging calls on others; the INFO
     * default hides TRACE and DEBUG.
     */
    private volatile LogLevel level = LogLevel.INFO;

    public SimpleLogger(String name) {
        this(name, System.out);
    }

    public SimpleLogger(String name, PrintStream out) {
        this.name = name;
        this.out = out;
    }

    public void setLevel(LogLevel level) {
        this.level = level;
    }

    protected void log(LogLevel l, String msg, Throwable t) {
        // Enum order decides: with the level at WARN, an INFO message compares below WARN and is
        // dropped.
        if (l.compareTo(level) < 0) {
            return;
        }
        // An empty name leaves out the separator, so DefaultLogger prints only "WARN msg".
        out.println(l + " " + (name.length() == 0 ? "" : name + " - ") + msg);
        if (t != null) {
            t.printStackTrace(out);
        }
    }

    public void debug(String msg) { log(LogLevel.DEBUG, msg, null); }
    public void debug(String msg, Throwable t) { log(LogLevel.DEBUG, msg, t); }
    public void info(String msg) { log(LogLevel.INFO, msg, null); }
    public void info(String msg, Throwable t) { log(LogLevel.INFO, msg, t); }
    public void warn(String msg) { log(LogLevel.WARN, msg, null); }
    public void warn(String msg, Throwable t) { log(LogLevel.WARN, msg, t); }
    public void error(String msg) { log(LogLevel.ERROR, msg, null); }
    public void error(String msg, Throwable t) { log(LogLevel.ERROR, msg, t); }
    public void fatal(String msg) { log(LogLevel.FATAL, msg, null); }
    public void fatal(String msg, Throwable t) { log(LogLevel.FATAL, msg, t); }
    public void trace(String msg) { log(LogLevel.TRACE, msg, null); }
    public void trace(String msg, Throwable t) { log(LogLevel.TRACE, msg, t); }
    public boolean isDebugEnabled() { return level.compareTo(LogLevel.DEBUG) <= 0; }
    public boolean isInfoEnabled() { return level.compareTo(LogLevel.INFO) <= 0; }
    /**
     * TRACE is the lowest level, so only a TRACE setting enables trace output.
     */
    public boolean isTraceEnabled() { return level == LogLevel.TRACE; }
}
