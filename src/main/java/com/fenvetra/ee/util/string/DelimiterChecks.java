/*
 * Rejects a name that contains the separator char by throwing IllegalArgumentException; the
 * message is built from two fragments assembled in the static initializer.
 */
package com.fenvetra.ee.util.string;

class DelimiterChecks {
    /**
     * Two fragments: index 0 precedes the offending name, and index 1 precedes the separator.
     */
    private static final String[] messages;

    private DelimiterChecks() {
    }

    /**
     * Returns quietly when separator is absent: "ab" with '|' passes, while "a|b" throws. A null
     * name fails with NullPointerException at indexOf.
     */
    public static void requireNoDelimiter(String name, char separator) {
        if (name.indexOf(separator) != -1) {
            throw new IllegalArgumentException(messages[0] + name + messages[1] + separator + "");
        }
    }

    static {
        String v0;
        int len0, i0;
        String v1;
        int len1, i1;

        // Each char is XORed with a five-value key picked by index mod 5 and then interned; this
        // result heads the message.
        v0 = "";
        char[] c0 = v0.toCharArray();
        len0 = c0.length;

        for (i0 = 0; i0 < len0; ++i0) {
            c0[i0] = (char) ((c0[i0] ^ switch (i0 % 5) {
                case 0:
                    yield 113;
                case 1:
                    yield 41;
                case 2:
                    yield 102;
                case 3:
                    yield 112;
                default:
                    yield 86;
            }));
        }

        v0 = new String(c0).intern();

        // The same transform yields the fragment placed between the name and the separator.
        v1 = "";
        char[] c1 = v1.toCharArray();
        len1 = c1.length;

        for (i1 = 0; i1 < len1; ++i1) {
            c1[i1] = (char) ((c1[i1] ^ switch (i1 % 5) {
                case 0:
                    yield 113;
                case 1:
                    yield 41;
                case 2:
                    yield 102;
                case 3:
                    yield 112;
                default:
                    yield 86;
            }));
        }

        v1 = new String(c1).intern();

        messages = new String[]{v0, v1};
    }
}
