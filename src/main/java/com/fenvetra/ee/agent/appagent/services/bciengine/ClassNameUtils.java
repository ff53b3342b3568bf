package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Converts between internal (slashed) and binary (dotted) class names.
 */
public final class ClassNameUtils {
    private ClassNameUtils() {
    }

    public static String toClassName(String name) {
        return name.replace('/', '.');
    }

    public static String toInternalName(String name) {
        return name.replace('.', '/');
    }
}
