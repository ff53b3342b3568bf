package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Instrumenting or re-instrumenting classes failed. */
public class InstrumentationException extends Exception
{
    public InstrumentationException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Logs the failure as an error, prefixed with where it happened. */
    public void reportFailure(com.fenvetra.util.org.apache.log4j.Logger logger, String context) {
        logger.error(context + ": " + getMessage(), getCause() != null ? getCause() : this);
    }
}
