/*
 * Starts a BciEngineService with faked JVM parts, transforms a class through it, and checks the
 * info provider's counts and name lists, the instrumentation index and the JMX attribute. It then
 * checks how the info provider passes each count to a metric sink, and how BciEngineMetrics
 * records into aggregators kept by the context's metric registry. Other tests also use startEngine
 * to get a running engine.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.InterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.KernelAgentContext;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.ServiceConfig;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.InterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.InstrumentingClassVisitorTest;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.InstrumentingClassVisitorTest.Recording;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.*;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AggregatedMetric;
import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.SumAggregatedMetric;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.*;
import com.fenvetra.ee.agent.appagent.kernel.spi.AbstractKernelComponent;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxServiceImpl;
import java.lang.instrument.Instrumentation;
import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.Map;
import org.junit.Test;

/** A class the started engine's transformer rewrites is counted and listed by its info provider and indexed as instrumented. */
public class EngineMetricsTest {
    /**
     * Answers each method from the map by name; a method missing from the map returns false if it
     * returns boolean and null otherwise, so a primitive boolean call does not fail on a null
     * answer.
     */
    static <T> T fake(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, a) -> answers.containsKey(m.getName()) ? answers.get(m.getName())
                        : m.getReturnType() == boolean.class ? false : null));
    }

    /** Starts the engine as the premain does, with the provider's services, in a JVM agent that has loaded no classes. */
    static BciEngineService startEngine(KernelServiceProvider provider) throws Exception {
        // The extension is installed globally before the service starts, with an agent core that
        // reports Java 18; the global instances set here stay in place after return.
        JavaAgentBootExtension ext = new JavaAgentBootExtension();
        ext.setJavaAgent(fake(JavaAgentCore.class, Map.of("isJava18", true)));
        ext.setBootServiceProvider(provider);
        JavaAgentBootExtension.setInstance(ext);
        // Both interceptor registries are installed before the service starts.
        InterceptorClassRegistryBoot.setRegisteredImplementation(new InterceptorClassRegistry());
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        // no JVM agent here: an Instrumentation that has loaded no classes
        Instrumentation inst = fake(Instrumentation.class, Map.of("getAllLoadedClasses", new Class<?>[0]));
        String dir = Files.createTempDirectory("engine-metrics").toString();
        // The same temporary directory serves as both directory arguments, and the config manager
        // answers null for every name.
        KernelAgentContext context = new KernelAgentContext(inst, dir, dir, new ConfigManager(name -> null));
        BciEngineService bci = new BciEngineService();
        // The service gets its context, then its configuration, then start, then the all-started
        // notice, in that order.
        bci.setServiceContext(context);
        bci.configure(new ServiceConfig("bciengine", "agent", new HashMap<>(), null));
        bci.start();
        bci.allServicesStarted();
        return bci;
    }

    @Test
    public void transformedClassIsCountedAndIndexed() throws Exception {
        KernelServiceProvider provider = new KernelServiceProvider(false);
        JmxServiceImpl jmx = new JmxServiceImpl();
        // The JMX service is started and registered with the provider before the engine starts, so
        // the engine's info bean can be registered through it.
        jmx.start();
        provider.register(jmx.getName(), jmx);
        BciEngineService bci = startEngine(provider);

        InstrumentationPoint point = new InstrumentationPoint(new InstrumentationRule(new AlwaysMatcher(), new MatchAll(),
                new AlwaysMatchRule(), new AcceptAllMatcher()), Recording.class);
        ((AgentContext) bci.getHookRegistry()).addTarget(point);
        BCIEngineInfoProviderMBean info = (BCIEngineInfoProviderMBean) bci.getStats();
        ((BCIEngineInfoProvider) info).setDetailCollection(true);
        // Counts are checked as differences from these values.
        int loaded = info.getNumberOfClassesLoaded(), transformed = info.getNumberOfTransformedClasses();
        int methods = info.getNumberOfTransformedMethods();
        // The class is passed under its internal slash name with no class being redefined, so it
        // counts as a first load, not a retransform.
        byte[] out = bci.getTransformerConfig().transformClass(getClass().getClassLoader(), "t/Target", null, InstrumentingClassVisitorTest.target());

        assertNotNull(out);
        assertEquals(loaded + 1, info.getNumberOfClassesLoaded());
        assertEquals(transformed + 1, info.getNumberOfTransformedClasses());
        assertEquals(methods + 1, info.getNumberOfTransformedMethods());
        assertEquals(0, info.getNumberOfClassesRetransformed());
        assertTrue(info.getTransformedClassNames().contains("t.Target"));
        // Each transformed method is listed as name, comma, descriptor, followed directly by the
        // interceptor class name; t.Target's only transformed method is inc, which takes and
        // returns an int.
        assertEquals("inc,(I)I" + Recording.class.getName(), info.getTransformedMethodsForClass("t.Target"));
        // The provider and the index's class check use the dotted name, while getInterceptors
        // takes the slash form.
        assertTrue(InstrumentationIndex.isInstrumentedClass("t.Target"));
        assertTrue(InstrumentationIndex.getInterceptors("t/Target").contains(point));
        // the provider is the engine's management bean, registered through the JMX service
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        // The first bean found under the agent's MBean domain is taken to be the engine's.
        ObjectName name = server.queryNames(new ObjectName(AbstractKernelComponent.MBEAN_DOMAIN + ":*"), null).iterator().next();
        assertEquals(transformed + 1, server.getAttribute(name, "NumberOfTransformedClasses"));
        jmx.stop();
    }

    /** The provider hands each count to the engine's metric sink under that count's own counter. */
    @Test
    public void eachCountReachesTheMetricOfItsCounter() {
        Map<String, Long> metrics = new TreeMap<>();
        // Each call on the sink adds its first argument to the total kept under the called
        // method's name.
        MetricSink sink = (MetricSink) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MetricSink.class},
                (p, m, a) -> { metrics.merge(m.getName(), ((Number) a[0]).longValue(), Long::sum); return null; });
        StatsCollector stats = new BCIEngineInfoProvider(fake(EngineApi.class, Map.of("getMetricSink", sink)), BciEngineService.LOG);
        stats.incrementNumClassesLoaded(1);
        stats.incrementNumClassesTransformed(2);
        stats.incrementNumMethodsTransformed(3);
        stats.incrementNumClassesRetransformed(4);
        // The read-time call yields two metrics: one read counted in recordClassFileReads and 7
        // added to recordClassFileReadTime, matching the expected map.
        stats.incrementTransformationTime(50);
        stats.incrementTimeToReadClassFiles(7);

        assertEquals(new TreeMap<>(Map.of("recordClassLoads", 1L, "recordClassTransforms", 2L, "recordMethodTransforms", 3L,
                "recordClassRetransforms", 4L, "recordTransformTime", 50L, "recordClassFileReads", 1L,
                "recordClassFileReadTime", 7L)), metrics);
        BCIEngineInfoProviderMBean info = (BCIEngineInfoProviderMBean) stats;
        // Besides forwarding, the provider keeps its own totals, read back through its MBean view.
        assertEquals(3, info.getNumberOfTransformedMethods());
        assertEquals(4, info.getNumberOfClassesRetransformed());
    }

    /** The engine's counters are summed by the aggregator the context's registry keeps for each counter's definition;
     *  a definition of a type no aggregator exists for is refused and nothing is registered for it. */
    @Test
    public void recordedCountsAreSummedByTheRegisteredAggregator() throws Exception {
        KernelAgentContext context = new KernelAgentContext(null, "", "", null);
        // The context has no instrumentation, empty directory paths and no config manager;
        // afterwards its registry holds as many definitions as there are counter types, as checked
        // below.
        MetricSink sink = new BciEngineMetrics(context.getMetricRegistry());
        sink.recordClassLoads(2);
        // Two class-load records of 2 and 3 give a count of 2 and a sum of 5.
        sink.recordClassLoads(3);
        sink.recordTransformTime(40);

        MetricAggregatorRegistry registry = context.getMetricRegistry();
        AggregatedMetric loads = registry.getAggregator(new MetricKeyBuilder(BCIEngineCounterKey.Type.CLASS_LOADS).build());
        assertEquals(2, loads.getCount());
        assertEquals(5, ((SumAggregatedMetric) loads).getSum());
        // The TRANSFORM_TIME aggregator holds the single record of 40.
        assertEquals(40, ((SumAggregatedMetric) registry.find(
                new MetricKeyBuilder(BCIEngineCounterKey.Type.TRANSFORM_TIME).build())).getSum());
        assertEquals(BCIEngineCounterKey.Type.values().length, registry.getAllDefinitions().length);

        MetricDefinition untyped = new MetricDefinition("untyped", MetricAggregatorType.SUM, null, null, null);
        // The type is cleared after construction, leaving a definition with no aggregator type.
        untyped.setAggregatorType(null);
        try {
            registry.create(untyped);
            fail("created an aggregator without a type");
        } catch (MetricDefinitionException expected) {
        }
        try {
            registry.getAggregator(untyped);
            fail("handed out an aggregator without a type");
        } catch (MetricAggregationException expected) {
        }
        // find returns null, so neither failed call left an aggregator registered for the
        // definition.
        assertNull(registry.find(untyped));
    }
}
