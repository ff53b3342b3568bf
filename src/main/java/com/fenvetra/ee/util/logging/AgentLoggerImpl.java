package com.fenvetra.ee.util.logging;

/** The agent's own named logger, used before log4j is set up. */
public class AgentLoggerImpl extends SimpleLogger {
    public AgentLoggerImpl(String name) {
        super(name);
    }
}
