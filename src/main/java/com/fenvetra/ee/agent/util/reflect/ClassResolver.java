package com.fenvetra.ee.agent.util.reflect;

/** Loads a class by name through the loader of a context class. */
public final class ClassResolver {
    private ClassResolver() {
    }

    public static Class<?> resolve(Class<?> context, String className) throws ClassNotFoundException {
        return Class.forName(className, false, context.getClassLoader());
    }
}
