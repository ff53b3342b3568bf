/*
 * Takes a batch of classes queued by name and loader and finds those the JVM has defined since. It
 * retransforms the found classes together through the engine in one call. Entries with no loaded
 * class yet are returned, so the caller can keep them for a later attempt. The static factory is
 * the only way to build one.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Retransforms queued classes once the JVM has defined them; the ones not yet loaded are handed back. */
public class InstrumentationBase {
    private static final Logger LOG = Logger.getLogger(InstrumentationBase.class);
    private final Instrumentation instrumentation;
    private final ClassFileTransformer transformer;
    private final EngineApi engine;

    private InstrumentationBase(Instrumentation instrumentation, ClassFileTransformer transformer, EngineApi engine) {
        this.instrumentation = instrumentation;
        this.transformer = transformer;
        this.engine = engine;
    }

    public static InstrumentationBase create(Instrumentation instrumentation, ClassFileTransformer transformer, EngineApi engine) {
        return new InstrumentationBase(instrumentation, transformer, engine);
    }

    /** @return whether loaded classes can be retransformed. */
    public boolean isAvailable() {
        return instrumentation != null && transformer != null && instrumentation.isRetransformClassesSupported();
    }

    public Collection<PendingClass> selectTargets(Collection<PendingClass> batch) {
        List<PendingClass> remaining = new ArrayList<>();
        List<Class<?>> loaded = new ArrayList<>();
        for (PendingClass pending : batch) {
            Class<?> found = null;
            // Queued names may be slashed; the lookup uses the dotted binary name, so a/b/C is
            // searched as a.b.C.
            for (Class<?> type : engine.getClassesByName(pending.getName().replace('/', '.'))) {
                // Only a class from the same loader counts, and if several qualify, the last one
                // seen wins.
                if (type.getClassLoader() == pending.getLoader()) found = type;
            }
            if (found != null) loaded.add(found);
            else remaining.add(pending);
        }
        // The retransform runs only when instrumentation and a transformer are present and the JVM
        // supports retransformation. A failure is logged rather than thrown, so the remaining
        // entries are still returned.
        if (!loaded.isEmpty() && isAvailable()) {
            try {
                engine.instrumentClasses(null, loaded.toArray(new Class<?>[0]));
            } catch (InstrumentationException e) {
                LOG.warn(String.valueOf(loaded), e);
            }
        }
        // Found classes are not returned, whether or not they were retransformed.
        return remaining;
    }
}
