/*
 * Callback interface that receives one long value per call.
 */
package com.fenvetra.ee.agent.util;

public interface LongConsumer {
    void accept(long transformed);
}
