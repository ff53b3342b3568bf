/*
 * Immutable pair of strings with value equality and a labelled, bracketed toString; either field
 * may be null.
 */
package com.fenvetra.ee.agent.util;

class StringPair {
    final String first;
    final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Builds a leading space, then each value after its label and followed by a single quote, then
     * a closing bracket. A null field appears as null.
     */
    public String toString() {
        final int loopGuard = AgentRuntimeFlags.loopGuard;

        StringBuilder sb = new StringBuilder();
        sb.append(" ");

        sb.append(labels[0]).append(this.first).append('\'');
        sb.append(labels[1]).append(this.second).append('\'');

        sb.append(']');

        String value = sb.toString();

        final boolean constructedOnce  = AgentRuntimeFlags.constructedCount != 0;
        if(constructedOnce){
            AgentRuntimeFlags.loopGuard = loopGuard + 1;
        }
        return value;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof keeps equality symmetric with any
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        StringPair that = (StringPair) o;

        // Two null fields compare equal; a null and a non-null field do not.
        if (first != null ? !first.equals(that.first) : that.first != null) return false;
        if (second != null ? !second.equals(that.second) : that.second != null) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (first != null ? first.hashCode() : 0);
        // Combines the two hashes with multiplier 31, consistent with equals. A null field
        // contributes 0, so a pair of two nulls hashes to 0.
        result = 31 * result + (second != null ? second.hashCode() : 0);
        return result;
    }

    /**
     * In toString, labels[0] precedes first and labels[1] precedes second.
     */
    private static final String[] labels = new String[] {
          decode(""),
          decode("")};

    /**
     * Reverses the XOR encoding of a stored string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key cycles through five values by index modulo 5; the result is interned.
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
