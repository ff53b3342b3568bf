/*
 * Tests TransactionMonitor timing and configuration by calling startTransaction and endTransaction
 * directly, with no interceptor. start() builds the monitor, initialises it from a ServiceConfig
 * of the given settings and an optional ConfigManager, and starts it. The tests then read
 * statistics, config values and observer notifications.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.ServiceConfig;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class TransactionMonitorTest {
    private TransactionMonitor monitor;

    private static Map<String, String> props(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private TransactionMonitor start(Map<String, String> settings, ConfigManager cm) {
        monitor = new TransactionMonitor("app", "transactionmonitor", null, null);
        monitor.init(new ServiceConfig("transactionmonitor", "test", settings, null), cm);
        monitor.start(null, null);
        return monitor;
    }

    @Test
    public void slowTransactionsBeyondTheTimeoutAreSampled() throws Exception {
        // A timeout of 1 is exceeded by the 20 ms sleep, so the statistics for "a" are expected to
        // be sampled.
        start(props("timeout", "1"), null);
        NonBootTransactionContext fast = monitor.startTransaction("a");
        monitor.endTransaction(fast);
        NonBootTransactionContext slow = monitor.startTransaction("a");
        Thread.sleep(20);
        monitor.endTransaction(slow);
        TransactionStatistics stats = monitor.getStatistics("a");
        assertEquals(2, stats.getInvocationCount());
        assertTrue(stats.getMaxTime() >= 20);
        assertTrue(stats.getMinTime() <= stats.getAverageTime());
        // With exactly two invocations the total is min plus max. A 0 ms run and a 20 ms run give
        // a total of 20.
        assertEquals(stats.getTotalTime(), stats.getMinTime() + stats.getMaxTime());
        assertTrue(stats.isSampled());
    }

    @Test
    public void aMistypedNumberKeepsTheDefaultAndTheMonitorStarts() {
        // "abc" cannot be parsed, so the timeout keeps its default of 0 and the monitor still
        // hands out transactions.
        start(props("timeout", "abc"), null);
        assertEquals(0, monitor.getConfig().getTimeout());
        assertNotNull(monitor.startTransaction("a"));
    }

    @Test
    public void configReadsItsSettingsAndApplyRulesTakesTheirChanges() {
        final Map<String, String> live = props("description", "orders");
        // The ConfigManager wraps the live map in each ServiceConfig it returns, so later edits to
        // live become visible when rules are applied.
        ConfigManager cm = new ConfigManager(name -> new ServiceConfig(name, "test", live, null));
        start(props("timeout", "250", "recording", "true"), cm);
        TransactionMonitorConfig config = monitor.getConfig();
        assertEquals(250, config.getTimeout());
        assertTrue(config.isRecording());
        assertTrue(config.isEnabled());
        final List<Object> changes = new ArrayList<Object>();
        monitor.addObserver((o, arg) -> changes.add(arg));

        // After applyRules, description and ignored come from the live map while the timeout of
        // 250 from the start settings is kept. The observer receives the same config object. An
        // ignored monitor returns null from startTransaction.
        live.put("ignored", "true");
        monitor.applyRules();
        assertEquals("orders", config.getDescription());
        assertTrue(config.isIgnored());
        assertEquals(250, config.getTimeout());
        assertSame(config, changes.get(0));
        assertNull(monitor.startTransaction("x"));
    }
}
