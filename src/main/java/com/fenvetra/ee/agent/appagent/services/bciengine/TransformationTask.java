/*
 * Runs one transformer call off the loading thread. run calls transformClass, stores the returned
 * bytes in a volatile field and counts the latch down on every exit, so a thread waiting on the
 * latch can then read getResult. The shared IntState counts the tasks in flight: it goes up before
 * the call and down in finally. A failure leaves the result null and is logged, and it is also
 * reported to the event sink when one is given.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.IntState;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.concurrent.CountDownLatch;

/** Transforms one class on the background pool; the loading thread waits on the latch for the result. */
class TransformationTask implements ManagedResource {
    private BciTransformer transformer;
    private ClassLoader loader;
    private String className;
    private Class<?> classBeingRedefined;
    private byte[] classBytes;
    private CountDownLatch latch;
    private Logger log;
    private Logger2 eventSink;
    private IntState running;
    /**
     * Volatile so the waiting thread sees the value written by the pool thread; null when the
     * transform threw or returned null.
     */
    private volatile byte[] result;

    TransformationTask() {
    }

    TransformationTask(BciTransformer transformer, ClassLoader loader, String className, Class<?> classBeingRedefined, byte[] classBytes,
                       CountDownLatch latch, Logger log, Logger2 eventSink, IntState running, TransformationService service) {
        this.transformer = transformer;
        this.loader = loader;
        this.className = className;
        this.classBeingRedefined = classBeingRedefined;
        this.classBytes = classBytes;
        this.latch = latch;
        this.log = log;
        this.eventSink = eventSink;
        this.running = running;
    }

    public void run() {
        running.addValue(1);
        try {
            // A null return from the transformer and a thrown failure both leave result null, so
            // the waiter cannot tell them apart from the result alone.
            result = transformer.transformClass(loader, className, classBeingRedefined, classBytes);
        } catch (Throwable t) {
            log.error(className, t);
            // The event sink is optional; with none, the error log line is the only record of the
            // failure.
            if (eventSink != null) eventSink.logException(t);
        } finally {
            running.subtractValue(1);
            // Counting down in finally releases the waiter even when transformClass throws an
            // Error; without it, this task would never release the waiter.
            latch.countDown();
        }
    }

    byte[] getResult() {
        return result;
    }

    @Override
    public String toString() {
        // Prints, for example, "TransformationTask[com/x/Foo]", with the class name exactly as it
        // was passed in.
        return getClass().getSimpleName() + "[" + className + "]";
    }
}
