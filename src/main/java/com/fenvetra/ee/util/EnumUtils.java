package com.fenvetra.ee.util;

/** Second name of {@link EnumUtil#toEnum}. */
public final class EnumUtils {
    private EnumUtils() {
    }

    public static <E extends Enum<E>> E toEnum(Class<E> type, String name) {
        return EnumUtil.toEnum(type, name);
    }
}
