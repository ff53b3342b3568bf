/*
 * Gathers what other services need from the engine behind one interface. It covers state and
 * support checks, the Instrumentation and loaded classes by name, loader exclusion, event logging,
 * metrics and statistics, and configuration objects. It also covers operations that retransform
 * classes, instrument given classes for a listener, and apply sets of added and removed
 * instrumentation points.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.AsyncClassTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.BytecodeTransformer;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassListener;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassTransformFilter;
import com.fenvetra.ee.agent.appagent.services.bciengine.InstrumentationException;
import com.fenvetra.ee.agent.appagent.services.bciengine.RetransformException;
import com.fenvetra.ee.agent.appagent.services.bciengine.ThreadDumpException;
import com.fenvetra.ee.agent.util.Logger2;

import java.lang.instrument.Instrumentation;
import java.util.Map;
import java.util.Set;

/** The instrumentation engine as the other services and the engine's parts see it (BciEngineService). */
public interface EngineApi {
    boolean isInitialized();

    Instrumentation getInstrumentation();

    /**
     * One name can belong to classes from several loaders, so a set is returned.
     */
    Set<Class> getClassesByName(String className);

    void registerClasses(Map<String, Class> classesByName);

    boolean isLoadable(Class<?> type);

    boolean isLoaderExclusionEnabled();

    ClassTransformFilter getClassProvider();

    Logger2 getEventSink();

    boolean isSupported(Class<?> type) throws ThreadDumpException;

    boolean retransformClasses(String[] classNames) throws RetransformException;

    MetricSink getMetricSink();

    StatsCollector getStats();

    boolean isEnabled();

    boolean instrumentClasses(ClassListener listener, Class<?>... classes) throws InstrumentationException;

    AsyncClassTransformer getBciOptions();

    BytecodeTransformer getMethodIdentifier();

    InstrumentationRegistry2 getHookRegistry();

    /**
     * Added and removed points arrive together in one call, each as a set of InstrumentationPoint.
     */
    boolean updateInstrumentation(Set<InstrumentationPoint> added, Set<InstrumentationPoint> removed, boolean force) throws InstrumentationException;

    /**
     * Exclusion is asked per loader, apart from whether exclusion is enabled at all.
     */
    boolean isLoaderExcluded(ClassLoader loader);

    BciTransformer getTransformerConfig();
}
