/*
 * Callback that receives one string message per accept call.
 */
package com.fenvetra.ee.agent.util;

public interface MessageSink {
    void accept(final String p0);
}
