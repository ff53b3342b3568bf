/*
 * Declares cancellation, done and cancelled checks, a timed tryAcquire, and a get bounded by a
 * timeout that can fail with interruption, execution or timeout exceptions.
 */
package com.fenvetra.ee.util.spi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

public interface TimedFuture {
    boolean cancel(boolean mayInterrupt);
    boolean tryAcquire(int timeout);
    boolean isDone();
    boolean isCancelled();
    Object get(long timeout) throws InterruptedException, ExecutionException, TimeoutException;
}
