/*
 * Exercises the agent diagnostics service: interceptors and record() add objects to static
 * registries and to a static tracked count, a later service instance reloads that state, and
 * property changes toggle the diagnostics failure flag. A second test checks that the queue stats
 * collector reports the number of hash maps made between two runs and the matching growth rate.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.KernelAgentContext;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import java.util.HashMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiagnosticsServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void interceptorsRegisterObjectsAndPropertyChangesApply() throws Exception {
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new KernelServiceProvider(false));
        String dir = tmp.getRoot().getPath();
        AgentDiagnosticsService service = new AgentDiagnosticsService(
                new KernelAgentContext(null, dir, dir, new ConfigManager(null)), new HashMap<String, String>());
        service.start();
        // The tracked count is static and shared, so the checks below are made relative to this
        // starting value.
        int before = AgentDiagnosticsService.getTrackedCount().get();

        Object invoked = new StringBuilder("cart");
        new InvokedObjectInterceptor().onMethodBegin(new MethodExecutionEnvironment(invoked, "shop.Cart", "add", new Object[0]));
        MethodExecutionEnvironment call = new MethodExecutionEnvironment(invoked, "shop.Cart", "total", new Object[0]);
        Object returned = new int[3];
        call.setReturnValue(returned);
        new ReturnValueInterceptor().onMethodEnd(call);
        service.record(invoked, "shop.Cart", "items");
        service.record(invoked, "shop.Cart", "items"); // once per object

        assertTrue(AgentDiagnosticsService.getRegisteredObjects().containsKey(invoked));
        assertTrue(AgentDiagnosticsService.getFilteredObjects().containsKey(returned));
        assertEquals("Cart.items", AgentDiagnosticsService.getMethodNames(service).get(invoked));
        // Three additions: the begin interceptor's object, the returned value, and the first
        // record call; the repeated record call adds nothing.
        assertEquals(before + 3, AgentDiagnosticsService.getTrackedCount().get());
        // a new service reloads the included classes and drops the filtered object from the count too
        new AgentDiagnosticsService(new KernelAgentContext(null, dir, dir, new ConfigManager(null)), new HashMap<String, String>());
        assertTrue(AgentDiagnosticsService.getFilteredObjects().isEmpty());
        // Only the filtered returned object leaves the count, taking it from before + 3 to before
        // + 2.
        assertEquals(before + 2, AgentDiagnosticsService.getTrackedCount().get());

        service.servicePropertyChanged("agent-diagnostics", "", "true");
        assertTrue(DiagnosticsFlags.isFailed());
        service.servicePropertyChanged("agent-diagnostics", "", "false");
        assertFalse(DiagnosticsFlags.isFailed());
    }

    @Test
    public void queueStatsGrowthIsTheChangeSinceTheLastRun() {
        ConcurrentHashMapImpl<String, String> first = new ConcurrentHashMapImpl<String, String>();
        QueueStatsCollector stats = new QueueStatsCollector();
        // Exactly one ConcurrentHashMapImpl is made between the two runs, so the size seen by the
        // second run is one higher and the growth rate is that difference of 1 divided by the
        // interval in seconds.
        stats.run();
        int size = stats.getLastSize();
        ConcurrentHashMapImpl<String, String> second = new ConcurrentHashMapImpl<String, String>();
        stats.run();
        assertEquals(size + 1, stats.getLastSize());
        assertEquals(1.0 / QueueStatsCollector.intervalSeconds, stats.getGrowthRate(), 1e-9);
        // Also keeps both maps referenced until the runs are done.
        assertNotSame(first, second);
    }
}
