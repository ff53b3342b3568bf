package com.fenvetra.ee.util.collections;

import java.util.Arrays;
import java.util.Formattable;

/** Renders values whose toString is not useful: arrays and java.util.Formattable objects. */
final class ValueFormatter {
    private ValueFormatter() {
    }

    static boolean isFormattable(Object o) {
        return o instanceof Formattable;
    }

    static String formatValue(Object o) {
        return String.format("%s", o);
    }

    static String formatTypedValue(Object array) {
        String s = Arrays.deepToString(new Object[] { array });
        return s.substring(1, s.length() - 1);
    }
}
