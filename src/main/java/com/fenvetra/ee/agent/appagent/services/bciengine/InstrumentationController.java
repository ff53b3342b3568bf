/*
 * Wraps the JVM's Instrumentation for the engine. registerTransformer adds the transformer; after
 * that, the instrument methods retransform loaded classes given as Class objects, given by name,
 * or chosen by which classes a changed set of points matches. Each of these paths ends in
 * instrumentClasses, which keeps only modifiable classes, calls retransformClasses once for the
 * batch, and then tells the given listener, or the default one, which classes were handed over.
 * Before registration, or on a JVM without retransformation support, nothing is retransformed and
 * these calls return false.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.lang.instrument.Instrumentation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Registers the engine's transformer with the JVM and retransforms loaded classes when asked or when points change. */
class InstrumentationController {
    private static final Logger LOG = Logger.getLogger(InstrumentationController.class);
    private final AgentContext2 serviceContext;
    private final ClassListener defaultListener;
    private final Instrumentation instrumentation;
    private final BciEngineService engine;
    private volatile BciTransformer transformer;
    private DataDescriptor config;

    InstrumentationController(AgentContext2 serviceContext, ClassListener defaultListener, Instrumentation instrumentation, BciEngineService engine) {
        this.serviceContext = serviceContext;
        this.defaultListener = defaultListener;
        this.instrumentation = instrumentation;
        this.engine = engine;
    }

    void configure(DataDescriptor config) {
        this.config = config;
    }

    void registerTransformer(BciTransformer transformer) {
        // Without an Instrumentation nothing is registered and transformer stays null, so
        // isInitialized reports false and the instrument methods do nothing.
        if (instrumentation != null) {
            // The transformer is registered as able to retransform only when the JVM supports
            // retransformation.
            instrumentation.addTransformer(transformer, instrumentation.isRetransformClassesSupported());
            this.transformer = transformer;
        }
    }

    /** @return whether a transformer is registered with a JVM that can retransform classes. */
    boolean isInitialized() {
        // transformer is set only when instrumentation is non-null, so the second check never runs
        // against a null instrumentation.
        return transformer != null && instrumentation.isRetransformClassesSupported();
    }

    boolean instrumentClasses(ClassListener listener, Class<?>... classes) throws InstrumentationException {
        if (!isInitialized()) return false;
        List<Class<?>> modifiable = new ArrayList<>();
        for (Class<?> type : classes) {
            // Null entries and classes the JVM cannot modify, such as primitive and array classes,
            // are dropped before the call.
            if (type != null && instrumentation.isModifiableClass(type)) modifiable.add(type);
        }
        // False here means nothing was retransformed, and no listener is called.
        if (modifiable.isEmpty()) return false;
        Class<?>[] targets = modifiable.toArray(new Class<?>[0]);
        try {
            instrumentation.retransformClasses(targets);
        } catch (Throwable t) {
            throw new InstrumentationException(String.valueOf(t), t);
        }
        ClassListener l = listener != null ? listener : defaultListener;
        if (l != null) l.onInstrumented(targets);
        return true;
    }

    boolean instrumentClassNames(ClassListener listener, String... classNames) throws InstrumentationException {
        if (!isInitialized()) return false;
        // Names are compared with Class.getName, so they must be binary names such as a.b.C or
        // a.b.C$D. Every loaded class with a matching name is taken, from any loader.
        Set<String> names = new HashSet<>(Arrays.asList(classNames));
        List<Class<?>> found = new ArrayList<>();
        for (Class<?> type : instrumentation.getAllLoadedClasses()) {
            if (names.contains(type.getName())) found.add(type);
        }
        return instrumentClasses(listener, found.toArray(new Class<?>[0]));
    }

    /**
     * Binds the added points' interceptor classes (InterceptorRegistrar), registers the points with the engine, drops the
     * removed ones, and retransforms the loaded classes whose class rule one of them matches.
     */
    boolean updateInstrumentation(ClassListener listener, Set<InstrumentationPoint> added, Set<InstrumentationPoint> removed, boolean force)
            throws InstrumentationException {
        // The registry changes before the initialized check, so classes loaded later see the new
        // points even when nothing can be retransformed now.
        if (removed != null) engine.getHookRegistry().removeTargets(removed);
        if (added != null) {
            new InterceptorRegistrar(LOG, engine, new BindingSet(InstrumentationController.class.getName(), added));
            engine.getHookRegistry().addTargets(added);
        }
        if (!isInitialized()) return false;
        Set<InstrumentationPoint> changed = new HashSet<>();
        if (added != null) changed.addAll(added);
        // Removed points count too: the classes they matched are transformed again without them.
        if (removed != null) changed.addAll(removed);
        List<Class<?>> affected = new ArrayList<>();
        for (Class<?> type : instrumentation.getAllLoadedClasses()) {
            // Arrays and unmodifiable classes are skipped before any matcher runs.
            if (!instrumentation.isModifiableClass(type) || type.isArray()) continue;
            for (InstrumentationPoint point : changed) {
                try {
                    if (point.getMatcher().getSettings().matches(new ClassIdentity(type.getClassLoader(), type.getName()),
                            new ClassContext(type, engine.isExcluded(type.getName()), engine))) {
                        affected.add(type);
                        // One matching point is enough, and the remaining points are not checked
                        // for this class.
                        break;
                    }
                } catch (Throwable t) {
                    // A matcher that throws for a class is logged at debug level, and the next
                    // point is tried.
                    LOG.debug(type.getName(), t);
                }
            }
        }
        // If no loaded class is affected, this returns false.
        return instrumentClasses(listener, affected.toArray(new Class<?>[0]));
    }
}
