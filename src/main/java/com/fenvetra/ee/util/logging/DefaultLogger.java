package com.fenvetra.ee.util.logging;

/** Fallback logger: a SimpleLogger on System.err. */
public class DefaultLogger extends SimpleLogger {
    public DefaultLogger() {
        super("", System.err);
    }
}
