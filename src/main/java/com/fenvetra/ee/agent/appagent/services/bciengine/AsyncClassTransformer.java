/*
 * Defers instrumentation of a class. deferClass schedules retransform one second later on the
 * shared timed executor. retransform then asks the engine to instrument each loaded class with
 * that name and the same loader, and logs any failure per class.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.util.org.apache.log4j.Logger;

/** Instruments later, by retransformation, a class that was let through untransformed while it loaded. */
public class AsyncClassTransformer {
    private static final Logger LOG = Logger.getLogger(AsyncClassTransformer.class);
    private final EngineApi engine;

    AsyncClassTransformer(EngineApi engine) {
        this.engine = engine;
    }

    public void deferClass(final String className, byte[] classBytes, final ClassLoader loader) {
        // The class bytes are not used; only the name and the loader are kept for the later
        // lookup.
        ScheduledExecutorProvider.getTimedExecutor().schedule(() -> retransform(className, loader), 1L, AgentTimeUnit.SECONDS);
    }

    void retransform(String className, ClassLoader loader) {
        for (Class<?> type : engine.getClassesByName(className)) {
            // The identity comparison picks the class defined by the original loader and skips
            // same-named classes from other loaders.
            if (type.getClassLoader() == loader) {
                try {
                    engine.instrumentClasses(null, type);
                } catch (InstrumentationException e) {
                    LOG.warn(className, e);
                }
            }
        }
    }
}
