/*
 * Exposes only getters for one captured outcome: its name and payload, status, code, value, error,
 * duration and timeout.
 */
package com.fenvetra.ee.util.spi;

public interface CapturedResult {
    String getName();
    byte[] getPayload();
    boolean isOk();
    String getMessage();
    boolean isClosed();
    int getCode();
    Object getValue();
    Throwable getError();
    long getDuration();
    boolean isTimedOut();
}
