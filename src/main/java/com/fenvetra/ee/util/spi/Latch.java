/*
 * Declares a blocking await that can be interrupted, and a release.
 */
package com.fenvetra.ee.util.spi;

public interface Latch {
    void await() throws InterruptedException;
    void release();
}
