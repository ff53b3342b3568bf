/*
 * Tests of agent diagnostics: the metric reporter task, which measures tracked objects with a stub
 * Instrumentation and reports their sizes through the life cycle manager's reporter, and the
 * collector that sums the sizes of ConcurrentHashMapImpl instances.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import static org.junit.Assert.*;

import com.fenvetra.apm.appagent.api.IMetricAndEventReporter;
import com.fenvetra.ee.agent.appagent.kernel.spi.Agent;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.ee.util.memory.MemoryCalculatorFactory;
import com.fenvetra.ee.util.memory.MemoryProbe;
import com.fenvetra.ee.util.spi.TimedExecutor;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.*;
import org.junit.Test;

public class AgentDiagnosticsTest {
    @Test
    public void reporterTaskReportsTrackedObjectSizesInMegabytes() {
        final List<String> reports = new ArrayList<String>();
        // Records each report as "name=value".
        final IMetricAndEventReporter reporter = (name, value) -> reports.add(name + "=" + value);
        AgentContext ctx = new AgentContext() {
            public Object getService(Class<?> t) { return null; }
            public TimedExecutor getScheduler() { return null; }
            public AgentConfig getConfiguration() { return null; }
            public Agent getAgent() {
                return new Agent() {
                    public TimedExecutor getTimedExecutor() { return null; }
                    // The life cycle manager hands out the recording reporter; every other context
                    // member returns null.
                    public LifeCycleManager getLifeCycleManager() { return () -> reporter; }
                };
            }
        };
        Instrumentation inst = (Instrumentation) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {Instrumentation.class}, (p, m, a) -> m.getName().equals("getObjectSize") ? 2500000L : null);
        Map<Object, String> objects = new IdentityHashMap<Object, String>();
        objects.put(new Object(), "cache");
        Map<Object, String> empty = new HashMap<Object, String>();
        // Objects map to report names; names in the set are reported as 0 instead of being
        // measured.
        MetricReporterTask task = new MetricReporterTask(ctx, objects, empty, empty, new HashSet<String>(Collections.singleton("skipped")),
                new MemoryProbe(inst, null, MemoryCalculatorFactory.CalculatorType.SIMPLE));

        // With the failed flag off, run reports nothing.
        DiagnosticsFlags.setFailed(false);
        task.run();
        assertTrue(reports.isEmpty());

        DiagnosticsFlags.setFailed(true);
        DiagnosticsFlags.setRetryCount(2);
        task.run(); // measures
        task.run(); // repeats the last average
        // A new object with its own identity, so the IdentityHashMap keeps both entries.
        objects.put(new Object(), "skipped");
        task.run(); // measures again; excluded names count 0
        // Three cache reports, one per run, plus the one skipped report from the last run make
        // four.
        assertEquals(4, reports.size());
        assertEquals(3, Collections.frequency(reports, "cache=2"));
        assertTrue(reports.contains("skipped=0"));
        // Resets the static flag so later tests start with it off.
        DiagnosticsFlags.setFailed(false);
    }

    @Test
    public void queueStatsCollectorSumsTheRegisteredMaps() {
        ConcurrentHashMapImpl<String, String> a = new ConcurrentHashMapImpl<String, String>();
        ConcurrentHashMapImpl<String, String> b = new ConcurrentHashMapImpl<String, String>();
        a.put("1", "x"); a.put("2", "x"); a.put("3", "x");
        b.put("1", "y");
        // The collector is handed no maps yet must count a and b, so maps are registered as they
        // are built; other live maps may add to the sums, hence the lower bounds.
        QueueStatsCollector stats = new QueueStatsCollector();
        stats.run();
        assertTrue(stats.getLastSize() >= 2);
        assertTrue(stats.getTotalSize() >= 4);
        // The average is the total divided by the last size in integer arithmetic.
        assertEquals(stats.getTotalSize() / stats.getLastSize(), stats.getAverageSize());
        assertEquals(a.size() + b.size(), 4);
    }
}
