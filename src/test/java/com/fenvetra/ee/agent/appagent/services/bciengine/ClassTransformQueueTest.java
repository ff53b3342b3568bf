/*
 * Feeds class names to a ClassTransformQueue built over a proxied Instrumentation, engine and
 * logger, runs the queue twice, and checks which classes reach the engine's instrumentClasses.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ClassTransformQueue;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.util.Logger2;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

/** Classes queued while they load are retransformed in a batch once loaded; the others wait for the next batch. */
public class ClassTransformQueueTest {
    /**
     * Each stub answers through the given handler, which decides by method name.
     */
    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, java.lang.reflect.InvocationHandler h) {
        return (T) Proxy.newProxyInstance(ClassTransformQueueTest.class.getClassLoader(), new Class<?>[] {type}, h);
    }

    @Test
    public void queuedLoadedClassesAreRetransformedAndTheRestKept() {
        List<Class<?>> retransformed = new ArrayList<>();
        Instrumentation inst = stub(Instrumentation.class, (p, m, a) -> m.getName().equals("isRetransformClassesSupported") ? true : null);
        EngineApi engine = stub(EngineApi.class, (p, m, a) -> {
            if (m.getName().equals("getClassesByName")) {
                Set<Class> found = new HashSet<>();
                // Only java.util.ArrayList is known as loaded; any other name yields an empty set.
                if (a[0].equals("java.util.ArrayList")) found.add(ArrayList.class);
                return found;
            }
            if (m.getName().equals("instrumentClasses")) { retransformed.addAll(Arrays.asList((Class<?>[]) a[1])); return true; }
            return null;
        });
        ClassFileTransformer transformer = new ClassFileTransformer() { };
        ClassTransformQueue queue = new ClassTransformQueue(inst, transformer, stub(Logger2.class, (p, m, a) -> null), engine);
        // Names are queued in internal slash form and looked up in dotted form, as the ArrayList
        // match shows.
        assertTrue(queue.shouldTransform("java/util/ArrayList", new byte[0], null));
        assertTrue(queue.shouldTransform("app/NotYetLoaded", new byte[0], null));
        queue.run();
        // The first run retransforms ArrayList; app/NotYetLoaded is not found loaded and stays
        // queued.
        assertEquals(List.of(ArrayList.class), retransformed);
        queue.run();
        // The second run submits nothing, because ArrayList was taken off the queue and
        // NotYetLoaded is still not loaded.
        assertEquals(1, retransformed.size());
    }
}
