/*
 * Declares ready and running checks, a text description and an int status code.
 */
package com.fenvetra.ee.util.spi;

public interface StatusInfo {
    boolean isReady();
    boolean isRunning();
    String describe();
    int getStatus();
}
