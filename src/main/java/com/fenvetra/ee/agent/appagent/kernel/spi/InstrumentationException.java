/*
 * Checked exception carrying a message and, through the second constructor, a cause.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

public class InstrumentationException extends Exception {
    public InstrumentationException(String message) {
        super(message);
    }

    public InstrumentationException(String message, Throwable cause) {
        super(message, cause);
    }
}
