package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassMatchRule;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class TransactionClassScannerTest {
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type}, h);
    }

    @Test
    public void scannerSkipsTypesAndExcludedLoadersAndBuildsPerMethodRules() {
        final Set<ClassLoader> excluded = new HashSet<ClassLoader>();
        final InstrumentationRegistry2 registry = fake(InstrumentationRegistry2.class,
                (p, m, a) -> m.getName().equals("isLoaded") ? excluded.contains(a[1]) : null);
        EngineApi engine = fake(EngineApi.class, (p, m, a) -> m.getName().equals("getHookRegistry") ? registry : null);
        TransactionClassScanner scanner = new TransactionClassScanner(null, engine, null);

        assertTrue(scanner.shouldInstrumentClass(Runnable.class, "java/lang/Runnable"));
        assertTrue(scanner.shouldInstrumentClass(Thread.State.class, "java/lang/Thread$State"));
        assertFalse(scanner.shouldInstrumentClass(getClass(), "x"));
        excluded.add(getClass().getClassLoader());
        assertTrue(scanner.shouldInstrumentClass(getClass(), "x"));

        ClassMatchRule rule = scanner.createMatchRule("shop.Cart", "add", new Class[] {String.class, int[].class}, "shop.Interceptor");
        assertEquals("shop.Cart", rule.getClassMatch());
        assertEquals("add", rule.getMethodMatch());
        assertEquals(Arrays.asList("java.lang.String", "int[]"), rule.getParameterMatch());
        assertEquals("shop.Interceptor", rule.getInterceptorClassName());
    }
}
