/*
 * Static helpers that name classes in several forms and build arrays typed after a sample value.
 */
package com.fenvetra.ee.util.reflect;

import java.lang.reflect.Array;

public final class ClassNames {
    private ClassNames() {
    }

    public static String nameOf(Class<?> c) {
        return c.getName();
    }

    /** Source-style name, e.g. "int[]". */
    public static String getName(Class<?> c) {
        // getTypeName writes arrays in source form, where getName gives the JVM form such as "[I".
        return c.getTypeName();
    }

    /** The name without its package. */
    public static String shortName(Class<?> c) {
        String n = c.getName();
        // With no dot, lastIndexOf returns -1 and the whole name is kept; a nested class keeps its
        // "Outer$Inner" form.
        return n.substring(n.lastIndexOf('.') + 1);
    }

    public static String simpleName(Class<?> c) {
        return shortName(c);
    }

    public static boolean isFormattableType(Class<?> c) {
        return c.isArray();
    }

    public static Object[] newArray(Object value, int n) {
        // A null value gives a plain Object[]; otherwise the element type is the value's runtime
        // class, so storing another type throws ArrayStoreException.
        return value == null ? new Object[n] : (Object[]) Array.newInstance(value.getClass(), n);
    }
}
