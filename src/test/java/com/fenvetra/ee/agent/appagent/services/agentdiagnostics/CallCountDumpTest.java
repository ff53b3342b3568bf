/*
 * Counts tracked method calls per class through the MemoryTracker fast interceptor, then has a
 * config reload write them out as a dump under the logs directory, and checks the dump's order,
 * exclusions and total. The fast interceptor registry is installed before the diagnostics manager
 * is built, and the tracker is fetched from that registry by its id afterwards.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentConfig;
import com.fenvetra.ee.agent.appagent.kernel.spi.KernelContext;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CallCountDumpTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void memoryTrackerCountsCallsPerClassAndTheReloadTaskDumpsThem() throws Exception {
        final String logs = tmp.getRoot().getPath();
        // The config proxy answers only getLogsDir, with the temporary folder; every other setting
        // comes back null.
        AgentConfig config = (AgentConfig) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {AgentConfig.class},
                (p, m, a) -> m.getName().equals("getLogsDir") ? logs : null);
        FastInterceptorClassRegistryBoot.setRegisteredImplementation(new FastInterceptorClassRegistry());
        DiagnosticsConfigManager manager = new DiagnosticsConfigManager(null, new KernelContext(config, logs));
        MemoryTracker tracker = (MemoryTracker) FastInterceptorClassRegistryBoot.getFastInterceptorInstance(MemoryTracker.interceptorId);

        tracker.onMethodBeginTracked(this, "java.lang.String", "length", null, 0);
        tracker.onMethodBeginTracked(this, "java.lang.String", "trim", null, 0);
        tracker.onMethodBeginTracked(this, "java.util.AbstractList", "size", null, 0); // abstract classes are not counted
        tracker.onMethodBeginTracked(this, "java.lang.Integer", "intValue", null, 0);
        // Expected dump: String with 2 calls ahead of Integer with 1, each count written directly
        // in front of the class name, and a total of 2 + 1 = 3, since the AbstractList call is not
        // counted.
        new ConfigReloadTask(manager).run();

        StringBuilder all = new StringBuilder();
        // The dump is searched for in the files one level below the logs root, so each entry of
        // the root is read as a directory.
        for (File dir : tmp.getRoot().listFiles()) {
            for (File f : dir.listFiles()) all.append(new String(Files.readAllBytes(f.toPath())));
        }
        String dump = all.toString();
        assertTrue(dump, dump.contains("2java.lang.String"));
        assertTrue(dump, dump.indexOf("2java.lang.String") < dump.indexOf("1java.lang.Integer")); // most called first
        assertFalse(dump.contains("AbstractList"));
        assertTrue(dump.endsWith("3")); // total
    }
}
