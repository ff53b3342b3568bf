/*
 * Splits a string into tokens on any char of a delimiter set while honouring an escape char, and
 * escape() writes text in that escaped form. The constructor and each next() call run readToken
 * once, which keeps one token prefetched in nextToken. hasToken therefore reports whether next()
 * will return a token, and after the last one next() returns null. position and escaped carry scan
 * state between readToken calls. For example, with delimiters "," and escape '\', the input
 * "a\,b,c" yields "a,b" and then "c".
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

public class EscapedTokenizer {
    private final String input;
    private final String delimiters;
    private final boolean keepDelimiters;
    private final char escapeChar;
    /**
     * Index of the next unread char; it only grows.
     */
    private int position;
    /**
     * True while the last appended char is an escape char not yet paired with a following char.
     */
    private boolean escaped;
    private String nextToken;

    /**
     * Reads the first token eagerly, so hasToken is correct before next() is ever called.
     */
    public EscapedTokenizer(String input, String delimiters, boolean keepDelimiters, char escapeChar) {
        this.input = input;
        this.delimiters = delimiters;
        this.keepDelimiters = keepDelimiters;
        this.escapeChar = escapeChar;
        this.nextToken = readToken();
    }

    public String next() {
        String current = this.nextToken;
        this.nextToken = readToken();
        return current;
    }

    // Skips delimiters before a token; an escaped delimiter replaces its escape char and stays in the token.
    private String readToken() {
        int loopBreak = AgentRuntimeFlags.loopBreak;
        StringBuilder result = null;

        // Each pass of this loop starts a fresh attempt at a token, resetting escaped; leading
        // delimiters send control back here.
        scan:
        while (this.position < this.input.length()) {
            this.escaped = false;

            while (true) {
                token:
                {
                    if (this.position < this.input.length()) {
                        char ch = this.input.charAt(this.position);
                        advance:
                        {
                            if (this.isDelimiter(ch)) {
                                // The escape char already appended is overwritten by the
                                // delimiter, so "a\," becomes "a," and scanning goes on inside the
                                // same token.
                                if (this.escaped) {
                                    result.setCharAt(result.length() - 1, ch);
                                    this.escaped = false;
                                    if (loopBreak == 0) {
                                        break advance;
                                    }
                                }

                                if (this.keepDelimiters) {
                                    // A token already in progress ends here without consuming the
                                    // delimiter, so the next call returns the delimiter alone;
                                    // "a,b" yields "a", ",", "b".
                                    if (result != null) {
                                        break token;
                                    }

                                    result = new StringBuilder();
                                    result.append(ch);
                                    ++this.position;
                                    if (loopBreak == 0) {
                                        break token;
                                    }
                                }

                                // Without keepDelimiters the delimiter is consumed. It ends a
                                // token in progress, or is skipped when no token has started, so
                                // ",,a" yields just "a".
                                ++this.position;
                                if (loopBreak == 0) {
                                    break token;
                                }
                            }

                            // A second escape char after an escape is dropped, leaving one: "\\"
                            // becomes "\". The flag clears so a following delimiter still splits.
                            if (ch == this.escapeChar && this.escaped) {
                                this.escaped = false;
                                if (loopBreak == 0) {
                                    break advance;
                                }
                            }

                            if (result == null) {
                                result = new StringBuilder();
                            }

                            result.append(ch);
                            // An escape char is kept in the token. It is replaced only if a
                            // delimiter or another escape follows, so "a\b" stays "a\b".
                            this.escaped = ch == this.escapeChar;
                        }

                        ++this.position;
                        if (loopBreak == 0) {
                            continue;
                        }
                    }
                }

                // End of input: return a token if one has started; otherwise the outer loop's
                // condition fails and null is returned.
                if (result != null) {
                    break;
                }

                continue scan;
            }

            break;
        }

        return result == null ? null : result.toString();
    }

    public boolean hasToken() {
        return this.nextToken != null;
    }

    private boolean isDelimiter(char ch) {
        return containsChar(ch, this.delimiters);
    }

    private static boolean containsChar(char ch, String text) {
        return text.indexOf(ch) >= 0;
    }

    /**
     * Prefixes each char found in specialChars, and each escape char, with escapeChar. For
     * example, "a,b\" with "," and '\' gives "a\,b\\", which readToken turns back into "a,b\".
     */
    public static String escape(String value, String specialChars, char escapeChar) {
        int loopBreak = AgentRuntimeFlags.loopBreak;
        StringBuilder result = new StringBuilder();
        char[] chars = value.toCharArray();
        int length = chars.length;

        for (int i = 0; i < length; ++i) {
            char ch = chars[i];
            if (containsChar(ch, specialChars) || ch == escapeChar) {
                result.append(escapeChar);
            }

            result.append(ch);
            if (loopBreak != 0) {
                break;
            }
        }

        return result.toString();
    }
}
