/*
 * Combines TimedExecutor scheduling with TaskFilter acceptance. It adds setters for a Logger2 log
 * sink, a priority and a SamplerProvider task queue, plus flush and drain.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.scheduler.SamplerProvider;
import com.fenvetra.ee.util.logging.Logger2;

public interface ManagedExecutor extends TimedExecutor, TaskFilter {
    void setLogSink(Logger2 logSink);
    void flush();
    void setPriority(int priority);
    void drain();
    void setTaskQueue(SamplerProvider taskQueue);
}
