/*
 * Holds a regex Pattern per thread, compiled from a source string XOR-decoded once at class load;
 * getPattern skips the per-thread value and compiles a new Pattern on each call.
 */
package com.fenvetra.ee.util.version;

import java.util.regex.Pattern;

/**
 * Thread local for holding a compiled {@link Pattern}.
 */
class PatternThreadLocal extends ThreadLocal<Pattern> {
    private static final String patternSource =
            decryptString("".toCharArray());

    @Override
    protected Pattern initialValue() {
        return Pattern.compile(patternSource);
    }

    /**
     * @return a newly compiled pattern
     */
    public Pattern getPattern() {
        return initialValue();
    }

    private static String decryptString(char[] enc) {
        final char[] key = {
                ':', '\u0011', '*', '\u0015', '_'
        };
        for (int i = 0, len = enc.length; i < len; i++) {
            // The key repeats every five chars, so index 6 uses key[1]; enc is changed in place.
            enc[i] ^= key[i % key.length];
        }
        return new String(enc).intern();
    }
}
