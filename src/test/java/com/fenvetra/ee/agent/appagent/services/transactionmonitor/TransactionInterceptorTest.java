/*
 * Runs a TransactionMonitorInterceptor subclass through onMethodBegin and onMethodEnd against a
 * started TransactionMonitor. The monitor's "pattern" setting decides which class.method names
 * open a transaction. start() installs a boot service provider, initialises and starts the
 * monitor, and clears the interceptor's static context. reset() clears that context again before
 * each test, so a context left by one test cannot reach the next. Both tests read back the context
 * the interceptor saw and check the monitor's current context, statistics and listener events.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.ConfigManager;
import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.ServiceConfig;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitorInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AgentInternalErrorDefinition;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;

public class TransactionInterceptorTest {
    /**
     * Captures transactionService.get() at method begin into seen and at method end into ended.
     * When fail is set, afterMethod throws, so the test can check that the transaction is still
     * closed and the error is still counted.
     */
    static class EntryInterceptor extends TransactionMonitorInterceptor {
        NonBootTransactionContext seen, ended;
        boolean fail;
        public void beforeMethod(MethodExecutionEnvironment env) { seen = transactionService.get(); }
        public void afterMethod(MethodExecutionEnvironment env) { ended = transactionService.get(); if (fail) throw new IllegalStateException("interceptor failed"); }
        public String getName() { return "entry"; }
        public String getDescription() { return "entry"; }
    }

    private TransactionMonitor monitor;

    /**
     * Builds a map from alternating key and value arguments, so props("pattern", "shop\\..*")
     * yields one entry; an odd argument count would throw on the last key.
     */
    private static Map<String, String> props(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private TransactionMonitor start(Map<String, String> settings, ConfigManager cm) {
        // A fresh KernelServiceProvider goes on the shared boot extension before the monitor is
        // built, so each test starts from the same provider.
        JavaAgentBootExtension.getInstance().setBootServiceProvider(new KernelServiceProvider(false));
        monitor = new TransactionMonitor("app", "transactionmonitor", null, null);
        monitor.init(new ServiceConfig("transactionmonitor", "test", settings, null), cm);
        monitor.start(null, null);
        TransactionMonitorInterceptor.setContext(null);
        return monitor;
    }

    @Before
    public void reset() {
        TransactionMonitorInterceptor.setContext(null);
    }

    @Test
    public void entryInterceptorStartsAndEndsATransactionAndRecordsItsErrors() {
        // The pattern is a regular expression that matches names starting with "shop.". It accepts
        // shop.Cart.checkout and rejects admin.Tool.run further down.
        start(props("pattern", "shop\\..*"), null);
        final List<TransactionDetails> events = new ArrayList<TransactionDetails>();
        monitor.setListener(new TransactionMonitorListener() {
            public void onTransactionEvent(TransactionDetails details) { events.add(details); }
        });
        EntryInterceptor entry = new EntryInterceptor();
        MethodExecutionEnvironment checkout = new MethodExecutionEnvironment(this, "shop.Cart", "checkout", new Object[0]);
        entry.onMethodBegin(checkout);
        // The context name joins class and method with a dot: "shop.Cart" and "checkout" give
        // "shop.Cart.checkout".
        NonBootTransactionContext tx = entry.seen;
        assertEquals("shop.Cart.checkout", tx.getContextName());
        assertSame(tx, monitor.getCurrentContext());

        // A nested call on the same thread is expected to reuse the outer transaction. Ending it
        // must leave that transaction active.
        MethodExecutionEnvironment nested = new MethodExecutionEnvironment(this, "shop.Cart", "total", new Object[0]);
        entry.onMethodBegin(nested);
        assertSame(tx, entry.seen);
        entry.onMethodEnd(nested);
        assertTrue(tx.isActive());

        // With afterMethod throwing on the outer end, the transaction must still end and the
        // current context must clear. The statistics show 1 invocation and 1 error.
        entry.fail = true;
        entry.onMethodEnd(checkout);
        assertFalse(tx.isActive());
        assertNull(monitor.getCurrentContext());
        TransactionStatistics stats = monitor.getStatistics("shop.Cart.checkout");
        assertEquals(1, stats.getInvocationCount());
        assertEquals(1, stats.getErrorCount());
        // The published event is the shared AgentInternalErrorDefinition.INSTANCE, marked errored
        // with type AGENT_INTERNAL_ERROR.
        assertSame(AgentInternalErrorDefinition.INSTANCE, events.get(0));
        assertTrue(events.get(0).isErrored());
        assertEquals(ErrorType.AGENT_INTERNAL_ERROR, events.get(0).getErrorType());

        entry.fail = false;
        // admin.Tool.run fails the pattern, so no transaction starts and seen stays null; a null
        // argument array is accepted.
        MethodExecutionEnvironment other = new MethodExecutionEnvironment(this, "admin.Tool", "run", null);
        entry.onMethodBegin(other);
        assertNull(entry.seen);
        entry.onMethodEnd(other);
    }

    @Test
    public void eachThreadSeesItsOwnTransaction() throws Exception {
        start(props("pattern", "shop\\..*"), null);
        final EntryInterceptor entry = new EntryInterceptor();
        MethodExecutionEnvironment checkout = new MethodExecutionEnvironment(this, "shop.Cart", "checkout", new Object[0]);
        entry.onMethodBegin(checkout);
        // A second thread begins shop.Cart.pay. Ending checkout on the main thread must still see
        // checkout, so the other thread cannot replace this thread's transaction.
        Thread other = new Thread(() -> entry.onMethodBegin(new MethodExecutionEnvironment(this, "shop.Cart", "pay", new Object[0])));
        other.start();
        other.join();
        entry.onMethodEnd(checkout);
        assertEquals("shop.Cart.checkout", entry.ended.getContextName());
    }
}
