package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionClassScanner;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class ClassBatchTaskTest {
    @Test
    public void retransformsLoadedClassesInBatchesSkippingFilteredOnes() throws Exception {
        List<Class<?>> done = new CopyOnWriteArrayList<>();
        InstrumentationRegistry2 registry = (InstrumentationRegistry2) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {InstrumentationRegistry2.class}, (p, m, a) -> m.getName().equals("isLoaded") ? false : null);
        EngineApi engine = (EngineApi) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EngineApi.class}, (p, m, a) -> {
            switch (m.getName()) {
                case "getHookRegistry": return registry;
                case "isSupported": return a[0] != Integer.class;
                case "instrumentClasses": done.addAll(Arrays.asList((Class<?>[]) a[1])); return true;
                default: return null;
            }
        });
        Class<?>[] loaded = {Runnable.class, String.class, Integer.class, Long.class, StringBuilder.class};
        new ClassBatchTask(loaded, ScheduledExecutorProvider.getTimedExecutor(), new TransactionClassScanner(null, engine, null), engine, 2)
                .schedule(0L, 400L);
        Thread.sleep(200L);
        assertEquals(Arrays.asList(String.class, Long.class), done); // interface filtered, Integer unsupported
        Thread.sleep(600L);
        assertEquals(Arrays.asList(String.class, Long.class, StringBuilder.class), done);
    }
}
