/*
 * Package-private static helpers that wrap StringBuilder, String and number-parsing calls. The
 * parse...Or methods fall back to a default instead of throwing.
 */
package com.fenvetra.ee.util.string;

import java.util.Arrays;
import java.util.Locale;

class StringUtils2 {

    static int capacityOf(StringBuilder stringBuilder) {
        return stringBuilder.capacity();
    }

    static void setLength(StringBuilder stringBuilder, int i) {
        stringBuilder.setLength(i);
    }

    static void trimToSize(StringBuilder stringBuilder) {
        stringBuilder.trimToSize();
    }

    /**
     * Keeps the builder's capacity; only the length drops to zero.
     */
    static void clear(StringBuilder stringBuilder) {
        stringBuilder.setLength(0);
    }

    static String arrayToString(String[] strings) {
        return Arrays.toString(strings);
    }

    /**
     * Throws StringIndexOutOfBoundsException if i is negative or past the builder's length.
     */
    static String substringTo(StringBuilder stringBuilder, int i) {
        return stringBuilder.substring(0, i);
    }

    /**
     * Reverses in place and returns the same builder, not a copy.
     */
    static StringBuilder reverse(StringBuilder stringBuilder) {
        return stringBuilder.reverse();
    }

    static boolean parseBoolean(String s) {
        return Boolean.parseBoolean(s);
    }

    static boolean equalsIgnoreCase(String s, String s1) {
        return s.equalsIgnoreCase(s1);
    }

    static String toUpperCase(String s) {
        if (s == null) {
            return null;
        }

        return s.toUpperCase(Locale.ENGLISH);
    }

    static int indexOf(StringBuilder builder, String s) {
        return builder.indexOf(s);
    }

    static boolean parseBooleanOr(String s, boolean defaultBoolean) {
        if (StringUtils.isNullOrEmpty(s)) {
            return defaultBoolean;
        }
        try {
            return Boolean.parseBoolean(s);
        } catch (Exception ex) {
            return defaultBoolean;
        }
    }

    /**
     * Blank input and any parse failure give the default: "12x" and "2147483648", which is past
     * Integer.MAX_VALUE, both return defaultInt.
     */
    static int parseIntOr(String s, int defaultInt) {
        if (StringUtils.isNullOrEmpty(s)) {
            return defaultInt;
        }
        try {
            return Integer.parseInt(s);
        } catch (Exception ex) {
            return defaultInt;
        }
    }

    static long parseLongOr(String s, long defaultLong) {
        if (StringUtils.isNullOrEmpty(s)) {
            return defaultLong;
        }
        try {
            return Long.parseLong(s);
        } catch (Exception ex) {
            return defaultLong;
        }
    }

    /**
     * Throws NullPointerException when o is null.
     */
    static String stringOf(Object o) {
        return o.toString();
    }
}
