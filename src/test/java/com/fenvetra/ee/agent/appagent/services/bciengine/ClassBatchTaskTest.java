/*
 * Drives ClassBatchTask with proxied engines and executors: one test follows which loaded classes
 * reach instrumentClasses batch by batch, and the other checks that a task whose first run
 * finishes its list before the scheduling call has returned its handle still cancels itself on a
 * later run.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionClassScanner;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.ee.util.spi.TimedFuture;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;

public class ClassBatchTaskTest {
    @Test
    public void retransformsLoadedClassesInBatchesSkippingFilteredOnes() throws Exception {
        // Written by the executor thread and read by the test thread, hence a copy-on-write list.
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
        // With a batch size of 2 and a 400 ms period, the first run skips the interface Runnable
        // and the unsupported Integer and submits String and Long, and the run at about 400 ms
        // submits StringBuilder; the batch therefore counts submitted classes, not input slots.
        Class<?>[] loaded = {Runnable.class, String.class, Integer.class, Long.class, StringBuilder.class};
        new ClassBatchTask(loaded, ScheduledExecutorProvider.getTimedExecutor(), new TransactionClassScanner(null, engine, null), engine, 2)
                .schedule(0L, 400L);
        Thread.sleep(200L);
        assertEquals(Arrays.asList(String.class, Long.class), done); // interface filtered, Integer unsupported
        Thread.sleep(600L);
        assertEquals(Arrays.asList(String.class, Long.class, StringBuilder.class), done);
    }

    @Test
    public void aListFinishedBeforeTheHandleIsKnownIsCancelledOnTheNextRun() throws Exception {
        TimedExecutor real = ScheduledExecutorProvider.getTimedExecutor();
        TimedFuture[] handle = new TimedFuture[1];
        // Whatever method the task calls on this executor, the task is run once straight away,
        // then scheduled every 50 ms on the real executor, and the handle is stored where the test
        // can check it.
        TimedExecutor firstRunAtOnce = (TimedExecutor) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TimedExecutor.class},
                (p, m, a) -> {
                    ((ManagedResource) a[0]).run();
                    return handle[0] = real.scheduleAtRate((ManagedResource) a[0], 50L, 50L, AgentTimeUnit.MILLISECONDS);
                });
        // With no classes, the first, synchronous run already finishes the list while the task has
        // no handle yet, so only a later scheduled run can cancel it.
        new ClassBatchTask(new Class<?>[0], firstRunAtOnce, null, null, 2).schedule(0L, 50L);
        Thread.sleep(300L);
        assertTrue(handle[0].isCancelled());
    }
}
