/*
 * Static enum helpers, several reachable under two or three names that delegate to one
 * implementation. They list and count constants, give ordinals, give names with a fallback, build
 * hashes from names and look up constants by exact name.
 */
package com.fenvetra.ee.util;

/** Enum helpers; hashes use the constant's name so they are stable across JVMs. */
public final class EnumUtil {
    private EnumUtil() {
    }

    public static <E extends Enum<E>> E[] valuesOf(Class<E> type) {
        return type.getEnumConstants();
    }

    public static int countOf(Class<? extends Enum<?>> type) {
        return type.getEnumConstants().length;
    }

    public static int ordinalOf(Enum<?> e) {
        return e.ordinal();
    }

    /**
     * The fallback is used only when e is null; if both are null this throws NullPointerException.
     */
    public static String nameOf(Enum<?> e, Enum<?> fallback) {
        return (e != null ? e : fallback).name();
    }

    public static String toName(Enum<?> e, Enum<?> fallback) {
        return nameOf(e, fallback);
    }

    public static String describe(Enum<?> e, Enum<?> fallback) {
        return nameOf(e, fallback);
    }

    /**
     * null hashes to 0; any other constant hashes its name, such as "EQUALS".hashCode().
     */
    public static int hashOf(Enum<?> e) {
        return e == null ? 0 : e.name().hashCode();
    }

    public static int hashEnum(Enum<?> e) {
        return hashOf(e);
    }

    /**
     * Enum.valueOf needs the exact, case-sensitive name and throws IllegalArgumentException for an
     * unknown one.
     */
    public static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
        return Enum.valueOf(type, name);
    }

    public static <E extends Enum<E>> E parseEnum(Class<E> type, String name) {
        return Enum.valueOf(type, name);
    }
}
