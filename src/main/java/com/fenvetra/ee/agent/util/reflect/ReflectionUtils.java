package com.fenvetra.ee.agent.util.reflect;

/** Reflection checks on the agent's own objects. */
public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    /** @return whether the object's class sits on the bootstrap path, where the classes it would instrument are loaded too. */
    public static boolean isSelfInstrumented(Object object) {
        return object.getClass().getClassLoader() == null;
    }
}
