package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * Base of the rule parts: traces each match result and resolves the classes a part names.
 */
public abstract class InstrumentationReporter {
    private static final Logger LOG = Logger.getLogger(InstrumentationReporter.class);

    protected void report(boolean matched, Object part, String className) {
        if (LOG.isTraceEnabled())
            LOG.trace(getDisplayName() + " " + part + (matched ? " matched " : " did not match ") + className);
    }

    protected String getDisplayName() {
        return getClass().getSimpleName();
    }

    public void resolve() throws ClassNotFoundException {
    }
}
