package com.fenvetra.ee.util.collections;

import java.util.Arrays;

public final class ArrayFormatter {
    private ArrayFormatter() {
    }

    /** Arrays (also nested and primitive) by content, anything else by String.valueOf. */
    public static String format(Object value) {
        String s = Arrays.deepToString(new Object[] { value });
        return s.substring(1, s.length() - 1);
    }
}
