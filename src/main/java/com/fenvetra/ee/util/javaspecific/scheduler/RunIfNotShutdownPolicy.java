package com.fenvetra.ee.util.javaspecific.scheduler;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A handler for rejected tasks that runs the rejected task
 * directly in the calling thread of the <tt>execute</tt> method,
 * unless the executor has been shut down, in which case the task
 * is discarded.
 */
public class RunIfNotShutdownPolicy implements RejectedExecutionHandler {
    /**
     * Executes task r in the caller's thread, unless the executor
     * has been shutdown, in which case the task is discarded.
     * @param r the runnable task requested to be executed
     * @param e the executor attempting to execute this task
     */
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        if (!e.isShutdown())
            r.run();
    }

}
