package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.util.logging.Logger2;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** A ThreadPoolExecutor whose subclasses feed its (bounded) work queue directly. */
abstract class BoundedThreadPoolExecutor extends ThreadPoolExecutor {
    protected final BlockingQueue<Runnable> workQueue;
    private volatile boolean stopping;

    BoundedThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue) {
        super(core, max, keepAlive, unit, queue);
        this.workQueue = queue;
    }

    BoundedThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
                              ThreadFactory threadFactory) {
        super(core, max, keepAlive, unit, queue, threadFactory);
        this.workQueue = queue;
    }

    BoundedThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
                              RejectedExecutionHandler handler) {
        super(core, max, keepAlive, unit, queue, handler);
        this.workQueue = queue;
    }

    BoundedThreadPoolExecutor(int core, int max, long keepAlive, TimeUnit unit, BlockingQueue<Runnable> queue,
                              ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(core, max, keepAlive, unit, queue, threadFactory, handler);
        this.workQueue = queue;
    }

    /** Removes a task of this executor's kind from the queue. */
    public abstract boolean remove2(Runnable task);

    public abstract void setLogger(Logger2 logger);

    void reject(Runnable r) {
        getRejectedExecutionHandler().rejectedExecution(r, this);
    }

    /** True once shutdownNow was called: queued periodic tasks are no longer run. */
    boolean isStopping() {
        return stopping;
    }

    /** Lets the pool terminate once it is shut down and its queue is empty. */
    void tryTerminate() {
        if (isShutdown()) {
            super.shutdown();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        stopping = true;
        return super.shutdownNow();
    }
}
