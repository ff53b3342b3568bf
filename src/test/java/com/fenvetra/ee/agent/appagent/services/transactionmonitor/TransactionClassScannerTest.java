/*
 * Checks TransactionClassScanner using proxy implementations of InstrumentationRegistry2,
 * EngineApi and Instrumentation whose handlers record what the scanner hands over. The first test
 * covers shouldInstrumentClass for different kinds of types and loaders, and the rule
 * createMatchRule builds. The second boots a provider and configures one InheritanceMatcher point
 * for the Handler interface, filtered to methods named handle. It scans the loaded classes and
 * waits until updateInstrumentation receives a per-class point for OrderHandler. It then clears
 * the configured targets and rescans to check that the same point reaches removeTargets.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.kernel.KernelServiceProvider;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InheritanceMatcher;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodNameRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.junit.Test;

public class TransactionClassScannerTest {
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler h) {
        // Proxies the interface in its own loader, and the handler alone decides every answer.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
    }

    @Test
    public void scannerSkipsTypesAndExcludedLoadersAndBuildsPerMethodRules() {
        final Set<ClassLoader> excluded = new HashSet<ClassLoader>();
        final InstrumentationRegistry2 registry = fake(InstrumentationRegistry2.class,
                (p, m, a) -> m.getName().equals("isLoaded") ? excluded.contains(a[1]) : null);
        EngineApi engine = fake(EngineApi.class, (p, m, a) -> m.getName().equals("getHookRegistry") ? registry : null);
        TransactionClassScanner scanner = new TransactionClassScanner(null, engine, null);

        // Runnable (an interface) and Thread.State (an enum) give true. This test class gives
        // false until its loader is added to excluded, after which it gives true.
        assertTrue(scanner.shouldInstrumentClass(Runnable.class, "java/lang/Runnable"));
        assertTrue(scanner.shouldInstrumentClass(Thread.State.class, "java/lang/Thread$State"));
        assertFalse(scanner.shouldInstrumentClass(getClass(), "x"));
        excluded.add(getClass().getClassLoader());
        assertTrue(scanner.shouldInstrumentClass(getClass(), "x"));

        ClassMatchRule rule = scanner.createMatchRule("shop.Cart", "add", new Class[] {String.class, int[].class}, "shop.Interceptor");
        assertEquals("shop.Cart", rule.getClassMatch());
        assertEquals("add", rule.getMethodMatch());
        // Parameter types become source-style names: int[] appears as "int[]" rather than the "[I"
        // that Class.getName returns.
        assertEquals(Arrays.asList("java.lang.String", "int[]"), rule.getParameterMatch());
        assertEquals("shop.Interceptor", rule.getInterceptorClassName());
    }

    public interface Handler { void handle(String order); }
    public static class OrderHandler implements Handler {
        public void handle(String order) {}
        public void audit() {}
    }
    public static class Interceptor {}

    @Test
    @SuppressWarnings("unchecked")
    public void scanHandsPerClassPointsForImplementorsOfAnInterfaceRuleToTheEngine() throws Exception {
        KernelServiceProvider provider = new KernelServiceProvider(false);
        provider.setTransactionMonitor(new TransactionMonitor("app", "transactionmonitor", null, null));
        provider.setRegistered(true);
        JavaAgentBootExtension.getInstance().setBootServiceProvider(provider);

        StringMatch handle = new StringMatch(StringMatchType.EQUALS, "handle");
        InheritanceMatcher rule = new InheritanceMatcher(Handler.class.getName(), handle);
        // points whose filter takes every method are retransformed by the engine itself; the scan covers the others
        rule.setFilter(new MethodNameRule(handle));
        final InstrumentationPoint point = new InstrumentationPoint(rule, Interceptor.class);
        final Set<InstrumentationPoint> targets = new HashSet<InstrumentationPoint>(Collections.singleton(point));
        final Set<InstrumentationPoint> added = ConcurrentHashMap.newKeySet(), removed = ConcurrentHashMap.newKeySet();
        final InstrumentationRegistry2 registry = fake(InstrumentationRegistry2.class, (p, m, a) -> {
            // Returns a copy of targets, so clearing targets later changes what the next scan
            // sees. removeTargets collects its argument into removed, and any boolean method
            // answers false.
            if (m.getName().equals("getTargets")) return new HashSet<InstrumentationPoint>(targets);
            if (m.getName().equals("removeTargets")) removed.addAll((Set<InstrumentationPoint>) a[0]);
            return m.getReturnType() == boolean.class ? false : null;
        });
        EngineApi engine = fake(EngineApi.class, (p, m, a) -> {
            switch (m.getName()) {
                case "getHookRegistry": return registry;
                case "isInitialized": return true;
                // Records the points handed to the engine and reports success.
                case "updateInstrumentation": added.addAll((Set<InstrumentationPoint>) a[0]); return true;
                default: return m.getReturnType() == boolean.class ? false : null;
            }
        });
        // Of these four loaded classes, only OrderHandler implements Handler, so exactly one
        // per-class point is expected.
        Instrumentation instrumentation = fake(Instrumentation.class, (p, m, a) -> m.getName().equals("getAllLoadedClasses")
                ? new Class[] {String.class, Handler.class, OrderHandler.class, getClass()} : null);
        TransactionClassScanner scanner = new TransactionClassScanner(instrumentation, engine, new TransactionMonitorStore());
        scanner.onStart(null);
        scanner.scanLoadedClasses();
        // The per-class points may arrive after scanLoadedClasses returns, so this polls up to 100
        // times at 50 ms, about 5 seconds in all, until added is non-empty.
        for (int i = 0; i < 100 && added.isEmpty(); i++) Thread.sleep(50);

        assertEquals(1, added.size());
        InstrumentationPoint perClass = added.iterator().next();
        assertEquals(Interceptor.class, perClass.getInterceptorClass());
        // The per-class point names OrderHandler through a NamedMatcher and keeps the rule's
        // method filter: handle passes and audit does not.
        assertEquals(OrderHandler.class.getName(), ((NamedMatcher) perClass.getMatcher()).getMatch().getMatchPattern());
        assertTrue(perClass.getMatcher().getMatcher().matchesMethod(new MethodInfo(OrderHandler.class.getMethod("handle", String.class))));
        assertFalse(perClass.getMatcher().getMatcher().matchesMethod(new MethodInfo(OrderHandler.class.getMethod("audit"))));

        // once the configured point is gone, the next full scan withdraws the per-class points it led to
        targets.clear();
        scanner.clearPendingClasses();
        scanner.scanLoadedClasses();
        // Once targets is empty, the rescan must hand exactly the point created earlier to
        // removeTargets.
        assertEquals(added, removed);
        scanner.setEnabled(false);
    }
}
