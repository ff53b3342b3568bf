/*
 * Runs one-shot and periodic tasks on a thread pool whose work queue is a BoundedTaskQueue, so a
 * queue limit, bounds policy and handler can cap pending work. Every entry point, including
 * execute and submit, wraps the work in a ScheduledTask with a trigger time from nanoTime and
 * hands it to enqueueTask. enqueueTask starts core threads and offers the task straight to the
 * queue. Two volatile flags decide which pending tasks survive shutdown, and turning either off
 * after shutdown runs that pruning again. The clock comes from a NanoTimeAdjuster when a system
 * property selects a run type and enableNanoTimeAdjustment is called; otherwise it is a
 * millisecond clock scaled to nanoseconds.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.collections.bounded.BoundsExceededHandler;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;
import com.fenvetra.ee.util.javaspecific.scheduler.NanoTimeAdjuster.RunType;
import com.fenvetra.ee.util.logging.Logger2;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A hybrid class that has the features of a {@link java.util.concurrent.ScheduledThreadPoolExecutor} as well as a
 * {@link com.fenvetra.ee.util.javaspecific.scheduler.BoundedThreadPoolExecutor}.
 */
class BoundedScheduledExecutor extends BoundedThreadPoolExecutor implements ScheduledExecutorService {

    // system property selecting the nano time adjustment mode
    private static final String propertyKey = "".intern();
    /**
     * Defaults to false; cancelPendingTasks reads it, and false there means queued periodic tasks
     * are cancelled on shutdown. It is volatile so a setter call is seen by the thread that later
     * shuts the pool down.
     */
    private volatile boolean cancelOnShutdown;
    /**
     * Defaults to true, so queued one-shot tasks are kept on shutdown unless this is turned off.
     */
    private volatile boolean executeDelayedOnShutdown = true;
    /**
     * Static, so one counter is shared by every instance; it is handed out through
     * getSequenceNumber.
     */
    private static final AtomicLong sequenceNumber = new AtomicLong(0);
    private volatile Logger2 logger;
    /**
     * Set once by the static block from a system property; it stays null when the property is
     * absent or matches neither run type.
     */
    private static RunType runType = null;
    /**
     * Fixed at class load; the fallback clock in nanoTime counts from here, so its values start
     * near zero and are comparable across instances.
     */
    private static final long startMillis = System.currentTimeMillis();
    /**
     * Null until enableNanoTimeAdjustment finds a run type; while it is null, nanoTime uses the
     * millisecond fallback.
     */
    private NanoTimeAdjuster nanoTimeAdjuster;
   private static final String[] messages = {"", "", "", "", ""};
    /**
     * Returns the current time in nanoseconds, taken from the nano time adjuster if one is set,
     * otherwise measured from the loading of this class.
     *
     * @return the current time, in nanotime
     */
    final long nanoTime() {
        // Fallback path: elapsed milliseconds since class load times one million, e.g. 3 ms after
        // load gives 3,000,000, so the resolution stays one millisecond.
        if (null == nanoTimeAdjuster) {
            return (System.currentTimeMillis() - startMillis) * 1000 * 1000;
        }
        return nanoTimeAdjuster.currentNanos();
    }


    /**
     * Shared by every scheduling method. Returns the task when the queue accepts it, and null
     * after handing it to reject, so a schedule call can return null if reject does not throw.
     */
    private Runnable enqueueTask(Runnable r) {
        if (isShutdown()) {
            reject(r);
            return null;
        }
        else {
           // Start another core thread while the pool is below its core size.
            if (getPoolSize() < getCorePoolSize()) {
                prestartCoreThread();
            }
            final BlockingQueue<Runnable> queue = super.getQueue();
            if (logger != null && logger.isTraceEnabled()) {
                logger.trace(String.format(messages[4], r, queue));
            }
            // When offer returns false, for example on a full bounded queue, the task goes to
            // reject instead of blocking the caller.
            if (queue.offer(r)) {
                return r;
            } else {
                reject(r);
                return null;
            }
        }
    }

    /*
     * Cancel or disable any pending tasks.
     * If neither getExecuteDelayedOnShutdown() nor getCancelOnShutdown() is set,
     * the queue is cleared. Otherwise a periodic task is cancelled unless
     * getCancelOnShutdown() is set, a one shot task is cancelled unless
     * getExecuteDelayedOnShutdown() is set, and the queue is purged afterwards.
     */
    private void cancelPendingTasks() {

        // Both flags are read once, so the whole pass uses one consistent pair even if a setter
        // runs meanwhile. With the defaults (executeDelayedOnShutdown true, cancelOnShutdown
        // false) the second branch runs: periodic tasks are cancelled and one-shot tasks are kept.
        final boolean dontCancelDelayed = getExecuteDelayedOnShutdown();
        final boolean dontCancelPeriodic = getCancelOnShutdown();
        
        //Remove the task from task queue only in case -
        //both dontCancelDelayed, dontCancelPeriodic are false
        if ((dontCancelDelayed == false) && (dontCancelPeriodic == false)) {
            super.getQueue().clear();
        }
        //Remove task from queue and cancel it in case -
        //dontCancelDelayed or dontCancelPeriodic
        else if ((dontCancelDelayed == true) || (dontCancelPeriodic == true)) {

            // Iterates a snapshot array rather than the live queue; entries that are not
            // ScheduledTask instances are left untouched.
            Object[] objectArray = super.getQueue().toArray();
            for (Object object : objectArray) {
                if (object instanceof ScheduledTask) {
                    ScheduledTask c = (ScheduledTask) object;
                    if (c.isPeriodic()) {
                        if (dontCancelPeriodic == false) {
                            c.cancel(false);
                        }
                    } else {
                        if (dontCancelDelayed == false) {
                            c.cancel(false);
                        }
                    }
                }

            }

            objectArray = null;

            // purge is called once, only after every cancellation in the loop has been made.
            purge();
        }

    }



    // Override of BoundedThreadPoolExecutor methods
    @Override
    public boolean remove2(Runnable task)
    {

        // Anything other than a ScheduledTask is reported as not removed, without searching the
        // queue.
        if (!(task instanceof ScheduledTask))
            return false;

        return getQueue().remove(task);
    }

    /**
     * Each constructor sets the maximum pool size to Integer.MAX_VALUE with zero keep-alive and
     * installs a BoundedTaskQueue; enqueueTask itself starts threads only up to poolSize.
     */
    public BoundedScheduledExecutor(int poolSize) {
        super(poolSize, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new BoundedTaskQueue());
    }
    public BoundedScheduledExecutor(int poolSize, ThreadFactory threadFactory) {
        super(poolSize, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new BoundedTaskQueue(), threadFactory);
    }

    /**
     * Of the constructors shown, only this one passes a queue limit, bounds policy and handler
     * into BoundedTaskQueue; the others use its no-argument form.
     */
    public BoundedScheduledExecutor(int poolSize, int queueLimit, BoundsPolicy policy, BoundsExceededHandler handler, ThreadFactory threadFactory) {
        super(poolSize, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new BoundedTaskQueue(queueLimit, policy, handler), threadFactory);
    }

    public BoundedScheduledExecutor(int poolSize, RejectedExecutionHandler handler) {
        super(poolSize, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new BoundedTaskQueue(), handler);
    }

    public BoundedScheduledExecutor(int poolSize, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(poolSize, Integer.MAX_VALUE, 0, TimeUnit.NANOSECONDS, new BoundedTaskQueue(), threadFactory, handler);
    }

    // Override of ScheduledExecutor Methods

    public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
        if (command == null || unit == null)
            throw new NullPointerException();

        // The trigger time is absolute on this executor's clock, e.g. nanoTime 2,000,000 plus a 5
        // ms delay gives 7,000,000.
        long triggerTime = nanoTime() + unit.toNanos(delay);
        ScheduledTask<?> t = new ScheduledTask(this, command, null, triggerTime);
        t.setLogger(logger);
        return (ScheduledTask<?>) enqueueTask(t);
    }

    public <V> ScheduledFuture<V> schedule(Callable<V> callable, long delay, TimeUnit unit) {
        if (callable == null || unit == null)
            throw new NullPointerException();

        // A negative delay becomes zero, so the trigger time is never earlier than now.
        if (delay < 0) delay = 0;
        long triggerTime = nanoTime() + unit.toNanos(delay);
        ScheduledTask<V> t = new ScheduledTask<V>(this, callable, triggerTime);
        t.setLogger(logger);
        return (ScheduledTask<V>) enqueueTask(t);

        
    }

    public ScheduledFuture<?> scheduleAtFixedRate(Runnable command, long initialDelay, long period, TimeUnit unit) {
        if (command == null || unit == null)
            throw new NullPointerException();
        if (period <= 0)
            throw new IllegalArgumentException();
        if (initialDelay < 0)
            initialDelay = 0;

        long triggerTime = nanoTime() + unit.toNanos(initialDelay);
        // The period is converted to nanoseconds and passed as a positive value, e.g. 2 seconds
        // becomes 2,000,000,000.
        ScheduledTask<Object> t = new ScheduledTask<Object>(this, command, null, triggerTime, unit.toNanos(period));
        t.setLogger(logger);
        return (ScheduledTask<?>) enqueueTask(t);


    }

    public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit) {
        if (command == null || unit == null)
            throw new NullPointerException();
        if (delay <= 0)
            throw new IllegalArgumentException();
        if (initialDelay < 0)
            initialDelay = 0;

        long triggerTime = nanoTime() + unit.toNanos(initialDelay);
        // The delay is negated before conversion, e.g. 5 seconds becomes -5,000,000,000; this sign
        // is the only argument that differs from scheduleAtFixedRate.
        ScheduledTask<Object> t = new ScheduledTask<Object>(this, command, null, triggerTime, unit.toNanos(-delay));
        t.setLogger(logger);
        return (ScheduledTask<?>) enqueueTask(t);


    }

    /**
     * Plain execution is scheduled with zero delay, so it takes the same queue, bounds and
     * rejection path as delayed tasks.
     */
    public void execute(Runnable command) {
        if (command == null)
            throw new NullPointerException();
        schedule(command, 0, TimeUnit.NANOSECONDS);
    }

    // Override AbstractExecutorService methods

    public Future<?> submit(Runnable task) {
        return schedule(task, 0, TimeUnit.NANOSECONDS);
    }

    public <T> Future<T> submit(Runnable task, T result) {
        // Executors.callable wraps the Runnable so the future yields the given result once the
        // task finishes.
        return schedule(Executors.callable(task, result), 0, TimeUnit.NANOSECONDS);
    }

    public <T> Future<T> submit(Callable<T> task) {
        return schedule(task, 0, TimeUnit.NANOSECONDS);

    }

    public void setCancelOnShutdown(boolean cancelOnShutdown) {
        this.cancelOnShutdown = cancelOnShutdown;
        // Turning the flag off after shutdown cancels queued periodic tasks at once; turning it
        // back on cannot restore tasks already cancelled.
        if (!cancelOnShutdown && isShutdown()) {
             // if we're already shutdown, then re-evaluate the queue for cancellation
            cancelPendingTasks();
        }
    }

    public boolean getCancelOnShutdown() {
        return this.cancelOnShutdown;
    }

    public void setExecuteDelayedOnShutdown(boolean executeDelayedOnShutdown) {
        this.executeDelayedOnShutdown = executeDelayedOnShutdown;
        // Turning this off after shutdown cancels queued one-shot tasks at once.
        if (!executeDelayedOnShutdown && isShutdown()) {
            // if we're already shutdown, then re-evaluate the queue for cancellation
            cancelPendingTasks();
        }
    }

    public boolean getExecuteDelayedOnShutdown() {
        return this.executeDelayedOnShutdown;
    }


    public void shutdown() {
        // Pending tasks are cleared or cancelled according to the two flags before the superclass
        // shutdown runs.
        this.cancelPendingTasks();
        super.shutdown();
    }

    public List<Runnable> shutdownNow() {
        // Unlike shutdown, no flag-based pruning happens here; the list comes straight from the
        // superclass.
        return super.shutdownNow();
    }

    @Override
    public BlockingQueue<Runnable> getQueue() {
        return super.getQueue();
    }

    public void logQueue(Logger2 log) {
        // A null queue, an empty queue and a non-empty queue each log a different message. For a
        // non-empty queue, a header is followed by one formatted line per task, all sent in a
        // single info call.
        final BlockingQueue<Runnable> runnableBlockingQueue = getQueue();
        if (null != runnableBlockingQueue) {
            StringBuilder formattedQueue = new StringBuilder();
            formattedQueue.append(String.format(messages[2], toString()));
            boolean hasItems = false;
            for (Runnable task : runnableBlockingQueue) {
                hasItems = true;
                formattedQueue.append(String.format(messages[3], task.toString()));
            }
            if (hasItems) {
                log.info(formattedQueue.toString());
            } else
                log.info(String.format(messages[0], toString()));

        } else {
            log.info(String.format(messages[1], toString()));
        }
    }

    @Override
    public void setLogger(Logger2 logger) {
        this.logger = logger;
        // The logger is also handed to the BoundedTaskQueue and to any existing adjuster; an
        // adjuster created later gets it in enableNanoTimeAdjustment.
        if (this.workQueue instanceof BoundedTaskQueue) {
            ((BoundedTaskQueue)this.workQueue).setLogger(logger);
        }
        if (null != this.nanoTimeAdjuster)
            this.nanoTimeAdjuster.setLogger(logger);
    }

    void setQueueCapacity(int queueLimit) {
        // Has no effect when the work queue is not a BoundedTaskQueue.
        if(this.workQueue instanceof BoundedTaskQueue) {
            ((BoundedTaskQueue)this.workQueue).setCapacity(queueLimit);
        }
    }

    void enableNanoTimeAdjustment() {
        // Does nothing when no run type was read at class load, which leaves nanoTime on the
        // fallback clock; calling it again replaces the adjuster with a new one.
        if (null != runType) {
            this.nanoTimeAdjuster = new NanoTimeAdjuster(runType);
            nanoTimeAdjuster.setLogger(logger);
        }
    }

    static AtomicLong getSequenceNumber() {
        return sequenceNumber;
    }

    static {
        // The property value is matched case-insensitively against the SYNC and ASYNC names; any
        // other value leaves runType null.
        String type = SystemInfo.getProperty(propertyKey);
        if (null != type) {
            if (type.equalsIgnoreCase(RunType.SYNC.name())) {
                runType = RunType.SYNC;
            }
            else if (type.equalsIgnoreCase(RunType.ASYNC.name())) {
                runType = RunType.ASYNC;
            }
        }
    }
}
