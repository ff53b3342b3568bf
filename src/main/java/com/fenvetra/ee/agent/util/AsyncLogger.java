package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.logging.LogLevel;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A logger that queues messages and logs them from a separately scheduled task.
 */
public class AsyncLogger implements Logger2, ManagedResource {

    final Logger log;

    volatile LogAdapter target;

    public AsyncLogger(Logger log, LogAdapter target, TimedExecutor executor) {
        this.log = log;
        this.target = target;
        this.executor = executor;

        this.queue = new LinkedBlockingQueue<PendingLogEvent>();
    }

    private final BlockingQueue<PendingLogEvent> queue;
    private final TimedExecutor executor;
    private volatile TimedFuture pending;

    public AsyncLogger(Logger log, LogAdapter target) {
        this(log, target, ScheduledExecutorProvider.getTimedExecutor());
    }

    public AsyncLogger(Logger log) {
        this(log, null, ScheduledExecutorProvider.getTimedExecutor());
    }

    public void debug(String msg) {
        log(msg, LogLevel.DEBUG);
    }

    public void debug(String msg, Throwable t) {
        log(msg, LogLevel.DEBUG, t);
    }

    public void error(String msg) {
        log(msg, LogLevel.ERROR);
    }

    public void error(String msg, Throwable t) {
        log(msg, LogLevel.ERROR, t);
    }

    public void fatal(String msg) {
        log(msg, LogLevel.FATAL);
    }

    public void fatal(String msg, Throwable t) {
        log(msg, LogLevel.FATAL, t);
    }

    public void info(String msg) {
        log(msg, LogLevel.INFO);
    }

    public void info(String msg, Throwable t) {
        log(msg, LogLevel.INFO, t);
    }

    public void trace(String msg) {
        log(msg, LogLevel.TRACE);
    }

    public void trace(String msg, Throwable t) {
        log(msg, LogLevel.TRACE, t);
    }

    public void warn(String msg) {
        log(msg, LogLevel.WARN);
    }

    public void warn(String msg, Throwable t) {
        log(msg, LogLevel.WARN, t);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    private void log(String msg, LogLevel level) {
        log(msg, level, null);
    }

    private void log(String msg, LogLevel level, Throwable t) {
        queue.offer(new PendingLogEvent(this, msg, level, t));
        scheduleDrain();
    }

    /**
     * Schedules the drain of the queue.
     */
    private synchronized void scheduleDrain() {
        // Only schedule another drain if there is none pending && the queue size > 0
        if (pending == null && queue.size() > 0) {
            pending = executor.schedule(this, 0L, AgentTimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void run() {
        // Initial capacity taken from the current queue size
        List<PendingLogEvent> lst = new ArrayList<PendingLogEvent>(queue.size());

        // While we have elements in the queue
        do {
            // Drain the queue
            queue.drainTo(lst);

            // *** We have NO NEED TO LOCK AGAINST ADDITIONS HERE

            // If we drained nothing, we are done
            if (lst.size() == 0) {
                break;
            }

            // Log each to the delegate logger
            for (PendingLogEvent e : lst) {
                e.publish();
            }

            // Clear out the list and repeat
            lst.clear();
        } while (true);

        // Having no logs left to drain, we signal we have finished.
        synchronized (this) {
            pending = null;

            // Since there is the possibility that another log has come in since the do/while ended, we must check again if
            // we need to schedule the drain
            scheduleDrain();
        }
    }

    public void setTarget(LogAdapter target) {
        this.target = target;
    }

}
