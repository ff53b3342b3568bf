/*
 * Declares start and stop on a gate, a timed and interruptible tryStart, an ownership check and
 * its Latch.
 */
package com.fenvetra.ee.util.spi;

import java.util.concurrent.TimeUnit;

public interface Gate {
    void start();
    void stop();
    Latch getLatch();
    boolean isHeldByCurrent();
    boolean tryStart(long timeout, TimeUnit unit) throws InterruptedException;
}
