package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.spi.TimedFuture;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TaskFuture<V> implements Future<V>, Runnable, TimedFuture {
    /** Synchronization control for tasks */
    protected final FutureSync sync;

    /**
     * For logging.
     */
    protected Logger2 logger;

    /**
     * Creates a {@code TaskFuture} that will, upon running,
     * execute the given {@link Callable}.
     * @param  callable the callable task
     */
    public TaskFuture(Callable<V> callable) {
        if (callable == null)
            throw new NullPointerException();
        sync = new FutureSync(this, callable);
    }

    /**
     * Creates a {@code TaskFuture} that will, upon running,
     * execute the given {@link Runnable}, and arrange that <code>get</code>
     * will return the given result on successful completion.
     * @param runnable the runnable task
     * @param result the result to return on successful completion. If
     * you don't need a particular result, consider using
     * constructions of the form:
     * {@code Future<?> f = new TaskFuture<Object>(runnable, null)}
     */
    public TaskFuture(Runnable runnable, V result) {
        sync = new FutureSync(this, Executors.callable(runnable, result));
    }

    public boolean isCancelled() {
        return sync.isCancelled();
    }

    public boolean isDone() {
        return sync.isReady();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return sync.cancel(mayInterruptIfRunning, 0);
    }

    public boolean cancelInternal(int timeoutMillis) {
        return sync.cancel(false, timeoutMillis);
    }

    /** Cancels, waiting up to timeout ms for a running execution to end. */
    public boolean tryAcquire(int timeout) {
        return cancelInternal(timeout);
    }

    public Object get(long timeoutMillis) throws InterruptedException, ExecutionException, TimeoutException {
        return get(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    public V get() throws InterruptedException, ExecutionException {
        return (V) sync.get();
    }

    @SuppressWarnings("unchecked")
    public V get(long timeout, TimeUnit unit)
        throws InterruptedException, ExecutionException, TimeoutException {
        return (V) sync.get(unit.toNanos(timeout));
    }

    /**
     * Completion hook. The default implementation does nothing.
     */
    protected void done() {
    }

    /**
     * Causes the <code>get</code> methods to return the given result.
     */
    protected void setResult(V v) {
        sync.set(v);
    }

    /**
     * Causes <code>get</code> to throw the given exception.
     */
    protected void setException(Throwable t) {
        sync.setException(t);
    }

    /**
     * Runs the task through the synchronization control.
     */
    public void run() {
        sync.run();
    }

    /**
     * Executes the computation without setting its result, and then
     * resets this Future so that it can run again.
     * @return true if successfully run and reset
     */
    protected boolean runAndReset() {
        return sync.runAndReset();
    }

	/**
	 * Sets the logger for the Future
	 */
	public void setLogger(Logger2 logger) {
		this.logger = logger;
		if (this.sync != null) {
			this.sync.setLogger(logger);
		}
	}
}
