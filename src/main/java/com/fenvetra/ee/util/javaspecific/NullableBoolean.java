/*
 * A mutable holder for a primitive boolean, with static helpers that use a null reference for the
 * missing case: parse returns null when no text matches, and describe maps a null holder to
 * NULL_TEXT. The three texts are built once in the static initializer. Both helpers read
 * AgentRuntimeFlags.instrumentD, and its value decides their results.
 */
package com.fenvetra.ee.util.javaspecific;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.string.StringUtils;

public final class NullableBoolean {
    private static final String TRUE_TEXT;
    private static final String FALSE_TEXT;
    private boolean value;
    private static final String NULL_TEXT;

    public NullableBoolean() {
        this.value = false;
    }

    public NullableBoolean(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return this.value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof NullableBoolean)) {
            return false;
        }
        // Equality and hashing depend only on value, so any two holders of the same boolean are
        // equal.
        return this.value == ((NullableBoolean) obj).value;
    }

    @Override
    public int hashCode() {
        // These are the numbers Boolean.hashCode uses, so a holder hashes like the Boolean of the
        // same value.
        return this.value ? 1231 : 1237;
    }

    @Override
    public String toString() {
        // Uses TRUE_TEXT and FALSE_TEXT, while describe prints Boolean.toString of the value.
        return this.value ? TRUE_TEXT : FALSE_TEXT;
    }

    public static NullableBoolean parse(String text) {
        // With instrumentD at zero, text matching TRUE_TEXT gives a new true holder, text matching
        // FALSE_TEXT gives a new false one, and anything else gives null; TRUE_TEXT is checked
        // first.
        int n = AgentRuntimeFlags.instrumentD;
        if (StringUtils.equalsOrMatch(TRUE_TEXT, text)) {
            NullableBoolean nullableBoolean = new NullableBoolean(true);
            if (n == 0) {
                return nullableBoolean;
            }
            int count = AgentRuntimeFlags.constructedCount;
            AgentRuntimeFlags.constructedCount = count + 1;
        }
        if (StringUtils.equalsOrMatch(FALSE_TEXT, text)) {
            NullableBoolean nullableBoolean = new NullableBoolean(false);
            if (n == 0) {
                return nullableBoolean;
            }
        }
        return null;
    }

    public static String describe(NullableBoolean flag) {
        int n = AgentRuntimeFlags.instrumentD;
        // Returns Boolean.toString of the value only for a non-null flag while instrumentD is
        // zero; every other case gives NULL_TEXT.
        String text = flag != null ? (n == 0 ? Boolean.toString(flag.getValue()) : NULL_TEXT) : NULL_TEXT;
        String result = text;
        // Writes back n + 1 from the value read on entry, so any change made to instrumentD in the
        // meantime is overwritten.
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.instrumentD = n + 1;
        }
        return result;
    }

    static {
        // XOR-decodes the stored literals with a five-character key
        char[] nullChars = "".toCharArray();
        for (int index = 0; index < nullChars.length; ++index) {
            char current = nullChars[index];
            int key;
            switch (index % 5) {
                case 0: {
                    key = 85;
                    break;
                }
                case 1: {
                    key = 66;
                    break;
                }
                case 2: {
                    key = 19;
                    break;
                }
                case 3: {
                    key = 16;
                    break;
                }
                default: {
                    key = 54;
                }
            }
            nullChars[index] = (char) (current ^ key);
        }
        NULL_TEXT = new String(nullChars).intern();
        // Uses the same five keys as for NULL_TEXT; each text is interned after its loop.
        char[] trueChars = "".toCharArray();
        for (int index = 0; index < trueChars.length; ++index) {
            char current = trueChars[index];
            int key;
            switch (index % 5) {
                case 0: {
                    key = 85;
                    break;
                }
                case 1: {
                    key = 66;
                    break;
                }
                case 2: {
                    key = 19;
                    break;
                }
                case 3: {
                    key = 16;
                    break;
                }
                default: {
                    key = 54;
                }
            }
            trueChars[index] = (char) (current ^ key);
        }
        TRUE_TEXT = new String(trueChars).intern();
        char[] falseChars = "".toCharArray();
        for (int index = 0; index < falseChars.length; ++index) {
            char current = falseChars[index];
            int key;
            switch (index % 5) {
                case 0: {
                    key = 85;
                    break;
                }
                case 1: {
                    key = 66;
                    break;
                }
                case 2: {
                    key = 19;
                    break;
                }
                case 3: {
                    key = 16;
                    break;
                }
                default: {
                    key = 54;
                }
            }
            falseChars[index] = (char) (current ^ key);
        }
        FALSE_TEXT = new String(falseChars).intern();
    }
}
