/*
 * Offers a shorter entry point; results, including on null or empty input, are those of
 * splitToArray.
 */
package com.fenvetra.ee.util.string;

/** Second name of {@link StringUtils#splitToArray}. */
public final class StringUtil {
    private StringUtil() {
    }

    public static String[] split(String data, String delim) {
        return StringUtils.splitToArray(data, delim);
    }
}
