package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.util.org.apache.log4j.Logger;

/** Applying instrumentation changes to already loaded classes failed. */
public class RetransformException extends Exception {
    public RetransformException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Logs the failure as an error, prefixed with where it happened. */
    public void reportFailure(Logger logger, String context) {
        logger.error(context + ": " + getMessage(), getCause() != null ? getCause() : this);
    }
}
