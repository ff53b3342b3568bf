/*
 * Static factory that gives out the engine's concrete implementations behind interface types, so
 * callers depend only on the interfaces. Each public create method delegates to a private new
 * method that names the concrete class. Both transformer methods take their result from
 * ClassMetadataCache, and every other method builds a new object on each call. The class keeps no
 * state of its own.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassLoaderHook;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NameMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.AttributeHandle;
import com.fenvetra.ee.agent.util.Logger2;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;

/**
 * Has only static methods and is never instantiated by its own code.
 */
public class BciEngineFactory
{

    public static StringLookup createDefaultEngine()
    {
        return BciEngineFactory.newDefaultEngine();
    }

    private static StringLookup newDefaultEngine()
    {
        // Returns a new AsmStringLookup as the StringLookup on each call.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.AsmStringLookup();
    }

    public static BytecodeTransformer createTransformer()
    {
        return BciEngineFactory.newTransformer();
    }

    private static BytecodeTransformer newTransformer()
    {
        // Passes no engine and uses ClassMetadataCache.peekInstance instead of getInstance, unlike
        // createTransformerFor.
        return com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ClassMetadataCache.peekInstance();
    }

    public static BytecodeTransformer createTransformerFor(EngineApi engine)
    {
        return BciEngineFactory.newTransformerFor(engine);
    }

    private static BytecodeTransformer newTransformerFor(EngineApi engine)
    {
        // Obtained from ClassMetadataCache.getInstance with the given engine rather than built
        // here.
        return com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ClassMetadataCache.getInstance(engine);
    }

    public static BciTransformer createInvoker(AgentContext context, BciEngineService engine)
    {
        return BciEngineFactory.newInvoker(context, engine);
    }

    private static BciTransformer newInvoker(AgentContext context, BciEngineService engine)
    {
        // Builds an AsmBciTransformer from the context and the engine service, passed on
        // unchanged.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.AsmBciTransformer(context, engine);
    }

    public static ClassTransformFilter createInstrumentationHook(Instrumentation instrumentation,
                                                                 ClassFileTransformer transformer, Logger2 logger,
                                                                 EngineApi engine)
    {
        return BciEngineFactory.newInstrumentationHook(instrumentation, transformer, logger, engine);
    }

    private static ClassTransformFilter newInstrumentationHook(Instrumentation instrumentation,
                                                               ClassFileTransformer transformer, Logger2 logger,
                                                               EngineApi engine)
    {
        // Wraps the Instrumentation, the ClassFileTransformer, the logger and the engine in a
        // ClassTransformQueue, passed in the same order as received.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ClassTransformQueue(instrumentation, transformer, logger, engine);
    }

    public static NameMatcher createProbe(TypeDescriptor typeDescriptor)
    {
        return BciEngineFactory.newProbe(typeDescriptor);
    }

    private static NameMatcher newProbe(TypeDescriptor typeDescriptor)
    {
        // A ClassFilter built from the type descriptor serves as the NameMatcher.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ClassFilter(typeDescriptor);
    }

    public static BciEngineMarker createHotspotMonitor(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newHotspotMonitor(interceptor);
    }

    private static BciEngineMarker newHotspotMonitor(BaseInlineInterceptor interceptor)
    {
        // The interceptor is wrapped in HotspotInlineTransformerTemplate2 from the asm501 hotspot
        // package.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot.HotspotInlineTransformerTemplate2(interceptor);
    }

    /**
     * The six network factories each wrap the same kind of interceptor in a different asm501
     * network class, so pick one by the class it builds, not by its method name.
     */
    public static BciEngineMarker createNetworkMonitor(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkMonitor(interceptor);
    }

    private static BciEngineMarker newNetworkMonitor(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketReadLongInterceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketReadLongInterceptor(interceptor);
    }

    public static BciEngineMarker createNetworkCollector(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkCollector(interceptor);
    }

    private static BciEngineMarker newNetworkCollector(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketWriteIntInterceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketWriteIntInterceptor(interceptor);
    }

    public static BciEngineMarker createNetworkReporter(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkReporter(interceptor);
    }

    private static BciEngineMarker newNetworkReporter(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketWriteLongInterceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketWriteLongInterceptor(interceptor);
    }

    public static BciEngineMarker createNetworkSampler(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkSampler(interceptor);
    }

    private static BciEngineMarker newNetworkSampler(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketInputStreamReadInterceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketInputStreamReadInterceptor(interceptor);
    }

    public static BciEngineMarker createNetworkTracker(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkTracker(interceptor);
    }

    private static BciEngineMarker newNetworkTracker(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketOutputStreamWrite2Interceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketOutputStreamWrite2Interceptor(interceptor);
    }

    public static BciEngineMarker createNetworkExporter(BaseInlineInterceptor interceptor)
    {
        return BciEngineFactory.newNetworkExporter(interceptor);
    }

    private static BciEngineMarker newNetworkExporter(BaseInlineInterceptor interceptor)
    {
        // Builds a SocketOutputStreamWriteInterceptor.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketOutputStreamWriteInterceptor(interceptor);
    }

    public static MetricSource createMetricSource()
    {
        return BciEngineFactory.newMetricSource();
    }

    private static MetricSource newMetricSource()
    {
        // Builds a new AsmMetricSource with no arguments.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.AsmMetricSource();
    }

    public static AttributeHandle createAttribute(String attributeId)
    {
        return BciEngineFactory.newAttribute(attributeId);
    }

    private static AttributeHandle newAttribute(String attributeId)
    {
        // Builds an AttributeCollector for the given attribute id.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.AttributeCollector(attributeId);
    }

    public static ClassLoaderHook createMemberAccessor(String attributeId, Class<?> declaringType)
    {
        return BciEngineFactory.newMemberAccessor(attributeId, declaringType);
    }

    private static ClassLoaderHook newMemberAccessor(String attributeId, Class<?> declaringType)
    {
        // Builds a StubClassGenerator from the attribute id and the declaring class and returns it
        // as a ClassLoaderHook.
        return new com.fenvetra.ee.agent.appagent.services.bciengine.analysis.StubClassGenerator(attributeId, declaringType);
    }
}
