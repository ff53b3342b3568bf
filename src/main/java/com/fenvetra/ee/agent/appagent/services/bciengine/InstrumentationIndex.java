package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Which loaded classes the engine instrumented, and with which points (class names with dots). */
public final class InstrumentationIndex {
    private static final Map<String, Set<InstrumentationPoint>> INDEX = new ConcurrentHashMap<>();

    private InstrumentationIndex() {
    }

    /** Records the points a class was transformed with; none removes the class. */
    public static void record(String className, Collection<? extends InstrumentationPoint> points) {
        String name = className.replace('/', '.');
        if (points == null || points.isEmpty()) {
            INDEX.remove(name);
        } else {
            INDEX.put(name, Collections.unmodifiableSet(new HashSet<InstrumentationPoint>(points)));
        }
    }

    public static boolean isInstrumentedClass(String className) {
        return INDEX.containsKey(className.replace('/', '.'));
    }

    public static Set<InstrumentationPoint> getInterceptors(String className) {
        return INDEX.get(className.replace('/', '.'));
    }

    /** @return whether the class is the interceptor class itself. */
    public static boolean matchesName(String className, String interceptorClassName) {
        return className.replace('/', '.').equals(interceptorClassName);
    }
}
