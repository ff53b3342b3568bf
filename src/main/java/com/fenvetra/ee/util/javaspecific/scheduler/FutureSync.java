/*
 * Tracks the life of one task as the state of an AbstractQueuedSynchronizer: 0 means ready to run,
 * then running, completed or cancelled. Waiters in get block in a shared acquire until the state
 * is completed or cancelled and runner has been cleared, which tryReleaseShared does. run or
 * runAndReset executes the callable. set, setException and cancel race by compare-and-set so that
 * the first to finish wins, and the winner releases the waiters and then calls done on the owning
 * TaskFuture.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.Logger2;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

final class FutureSync extends AbstractQueuedSynchronizer { 
    /**
     * The states are distinct bits, so isCompletedOrCancelled tests both final states with one
     * mask; 0 is the initial state.
     */
    private static final int STATE_RUNNING = 1;
    private static final int STATE_COMPLETED = 2;
    private static final int STATE_CANCELLED = 4;

    private final Callable callable;
    private Object result;
    private Throwable exception;
    private Logger2 logger;
    private static final String[] messages = {"", "", ""};
    /**
     * Set by run and runAndReset; isReady requires it to be null, so waiters stay blocked until a
     * release clears it.
     */
    private volatile Thread runner;
    final TaskFuture owner;
    FutureSync(TaskFuture thisFuture, Callable callable) {
        this.owner = thisFuture;
        this.callable = callable;
    }

    private boolean isCompletedOrCancelled(int state) {
        return (state & (STATE_COMPLETED | STATE_CANCELLED)) != 0;
    }

    protected int tryAcquireShared(int ignore) {
        // The shared acquire succeeds for every waiter once isReady holds; -1 parks the caller.
        return isReady()? +1 : -1;
    }

    protected boolean tryReleaseShared(int ignore) {
        runner = null;

        // release so any get() or cancel() can see the result
        return true;
    }

    boolean isCancelled() {
        // This is an exact match, so a task that completed normally or with an exception reports
        // false.
        return getState() == STATE_CANCELLED;
    }

    boolean isReady() {
        return isCompletedOrCancelled(getState()) &&
               runner == null;
    }

    Object get() throws InterruptedException, ExecutionException {
        acquireSharedInterruptibly(0);
        if (getState() == STATE_CANCELLED)
            throw new CancellationException();
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    Object get(long nanos) throws InterruptedException, ExecutionException, TimeoutException {
        // nanos is a timeout in nanoseconds; false from the acquire means the task was not ready
        // in time.
        if (!tryAcquireSharedNanos(0, nanos)) {
            throw new TimeoutException();
        }
        if (getState() == STATE_CANCELLED)
            throw new CancellationException();
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        return result;
    }

    void set(Object r) {
        for (; ;) {
            int s = getState();
            if (isCompletedOrCancelled(s)) {
                return;
            }
            // Retry loop: a lost compare-and-set re-reads the state, and if another thread already
            // completed or cancelled the task, this result is dropped.
            if (compareAndSetState(s, STATE_COMPLETED))
                break;
        }
        // The result is written after the state change but before releaseShared, which publishes
        // it to threads returning from the acquire.
        result = r;
        releaseShared(0);
        owner.done();
    }

    void setException(Throwable t) {
        for (;;) {
            int s = getState();
            if (isCompletedOrCancelled(s)) {
                return;
            }
            if (compareAndSetState(s, STATE_COMPLETED))
                     break;
        }
        exception = t;
        // Completion with an exception is also STATE_COMPLETED; get tells the two apart by whether
        // exception is non-null.
        result = null;
        releaseShared(0);
        owner.done();
    }

    boolean cancel(boolean mayInterruptIfRunning, int timeout) {
        for (;;) {
            int s = getState();
            if (isCompletedOrCancelled(s)) {
                return false;
            }
            if (compareAndSetState(s, STATE_CANCELLED))
                     break;
        }

        // With interruption requested, a live runner is interrupted and waiters are released at
        // once. With only a positive timeout, cancel waits up to that many milliseconds for the
        // runner to end before releasing.
        if (mayInterruptIfRunning || timeout > 0) {
            Thread r = runner;
            if (r != null) {

                if (mayInterruptIfRunning) {
                    r.interrupt();
                    releaseShared(0);
                    this.owner.done();
                    return true;
                }

                try {
                               r.join(timeout);
                           } catch (InterruptedException ept) {
                               Thread.currentThread().interrupt();
                           }
            }
        }

        releaseShared(0);
        this.owner.done();
        return true;
    }

    void run() {
        // Only a task still in state 0 runs, so a second call, or a call after cancel, returns at
        // once.
        if (!compareAndSetState(0, STATE_RUNNING))
            return;
        try {
            runner = Thread.currentThread();
            // The state is re-read after runner is published because cancel may have won between
            // the compare-and-set and this assignment.
            if (getState() == STATE_RUNNING)
                set(callable.call());
            else
                releaseShared(0); // cancelled before the runner was known: release the waiters again
        } catch (Throwable ex) {
            setException(ex);
        }
    }

    boolean runAndReset() {
        if (!compareAndSetState(0, STATE_RUNNING)) {
            if (null != logger && logger.isTraceEnabled()) {
                logger.trace(String.format(messages[0], this.toString()));
            }
            return false;
        }
        try {
            runner = Thread.currentThread();
            if (getState() != STATE_RUNNING) {
                releaseShared(0); // cancelled before the runner was known: release the waiters again
                return false;
            }
            callable.call(); // ignore result
            // Clearing runner and returning the state to 0 lets the same task run again; the
            // compare-and-set fails, returning false, if cancel won during the call. A thrown
            // exception instead completes the task, so later runs return false.
            runner = null;
            return compareAndSetState(STATE_RUNNING, 0);
        } catch (Throwable ex) {
            setException(ex);
            return false;
        }
    }

    public String toString() {
        StringBuilder descBuilder = new StringBuilder();
        descBuilder.append(String.format(messages[1], getState()));
        // Prefer the object held in the callable's field, if any, over the callable itself.
        Object running = readCallableField();
        if (null != running) {
            descBuilder.append(running.toString());
        } else {
            descBuilder.append(callable.toString());
        }
        return descBuilder.toString();
    }

    private Object readCallableField() {
        Object fieldValue = null;
        try {
            // getDeclaredField sees only fields declared on the callable's own class; when lookup
            // or access fails, the error is logged and toString falls back to the callable itself.
            java.lang.reflect.Field f = callable.getClass().getDeclaredField(messages[2]);
            f.setAccessible(true);
            fieldValue = f.get(callable);
        } catch (Exception e) {
            if (null != logger)
                logger.error(e.toString(),e);
        }
        return fieldValue;
    }

    void setLogger(Logger2 logger) {
        this.logger = logger;
    }
}
