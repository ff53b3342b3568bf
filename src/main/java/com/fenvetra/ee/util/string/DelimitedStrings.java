/*
 * Converts between delimited strings and arrays or collections of ints, longs and strings. Joining
 * writes SEPARATOR or a caller-given char between elements. For strings it first has
 * DelimiterChecks reject any element that already contains that char, so the result holds exactly
 * one separator between neighbours. Splitting maps null to null and, after trimming, blank input
 * to a shared empty array; it passes anything else to RegexUtils.split with DEFAULT_SEPARATOR or a
 * caller-given pattern. The static initializer assembles DEFAULT_SEPARATOR and the exception
 * message fragments once, when the class initializes.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.Collection;
import java.util.List;

public class DelimitedStrings {
    /**
     * Char written between elements by joinInts and by the deprecated varargs joins.
     */
    public static final char SEPARATOR = '|';
    /**
     * Pattern string handed to RegexUtils.split by parseInts, splitDefault and splitOrDefault; it
     * is assigned once in the static initializer.
     */
    public static final String DEFAULT_SEPARATOR;
    /**
     * Exception message fragments. joinRange uses indexes 0 to 3, and parseInts uses indexes 4 to
     * 6.
     */
    private static final String[] messages;
    /**
     * Shared zero-length results returned for blank input. Having no elements, the one instance
     * carries no writable state between callers.
     */
    private static final int[] EMPTY_INTS;
    private static final String[] EMPTY_STRINGS;

    private DelimitedStrings() {
    }

    /**
     * Returns null for a null array and "" for an empty one; otherwise it writes decimal values
     * with SEPARATOR between them, e.g. {3, -1, 7} gives "3|-1|7".
     */
    public static String joinInts(int[] values) {
        // The loop runs while this value, read once at entry, is zero; a nonzero value ends it
        // after the first element. The other loops in this class use it the same way.
        int loopBreak = AgentRuntimeFlags.loopBreak;

        if (values == null) {
            return null;
        } else {
            StringBuilder builder = new StringBuilder();
            int i = 0;

            do {
                if (i >= values.length) {
                    break;
                }

                // The separator goes before every element except the first, so n values get n-1
                // separators.
                if (i > 0) {
                    builder.append(SEPARATOR);
                }

                builder.append(values[i]);
                ++i;
            } while (loopBreak == 0);

            return builder.toString();
        }
    }

    /**
     * Inverse of joinInts for the default pattern. Null gives null, and blank or all-space input
     * gives the shared EMPTY_INTS.
     */
    public static int[] parseInts(String value) {
        int loopBreak = AgentRuntimeFlags.loopBreak;

        if (value == null) {
            return null;
        } else {
            // Trimming first means "  " is treated as empty rather than split into one blank part
            // that would fail to parse.
            value = value.trim();
            if (value.length() == 0) {
                return EMPTY_INTS;
            } else {
                // The array is sized from the split, so its length always equals the number of
                // parts.
                String[] parts = RegexUtils.split(value, DEFAULT_SEPARATOR);
                int[] ints = new int[parts.length];
                int i = 0;

                do {
                    if (i >= parts.length) {
                        break;
                    }

                    try {
                        // Each part is trimmed, so a part such as " 2" parses as 2.
                        ints[i] = Integer.parseInt(parts[i].trim());
                    } catch (NumberFormatException e) {
                        // The new exception's message carries both the whole trimmed input and the
                        // part that failed to parse.
                        throw new NumberFormatException(messages[4] + value + messages[5] + messages[6] + parts[i] + "");
                    }

                    ++i;
                } while (loopBreak == 0);

                return ints;
            }
        }
    }

    /**
     * Joins with SEPARATOR; a call with no arguments passes an empty array and gives "", while an
     * explicit null array gives null.
     */
    @Deprecated
    public static String joinWithSeparator(String... names) {
        return joinArray(names, SEPARATOR);
    }

    /**
     * Same join, but a null array gives "" so callers never see null.
     */
    @Deprecated
    public static String joinWithSeparatorOrEmpty(String... names) {
        String str = joinArray(names, SEPARATOR);
        return str == null ? "" : str;
    }

    /**
     * Null-to-empty wrapper over joinCollection using SEPARATOR.
     */
    public static String joinOrEmpty(Collection<String> names) {
        String str = joinCollection(names, SEPARATOR);
        return str == null ? "" : str;
    }

    /**
     * Same null-to-empty wrapper with a caller-chosen separator.
     */
    public static String joinWithCharOrEmpty(Collection<String> names, char separator) {
        String str = joinCollection(names, separator);
        return str == null ? "" : str;
    }

    /**
     * Adapts the array to a collection only when it is non-null, so null maps straight to null.
     */
    public static String joinArray(String[] values, char separator) {
        return values == null ? null : joinCollection(CollectionUtils2.listOf(values), separator);
    }

    /**
     * Elements are joined in iteration order; an empty collection gives "". For example, ["a","b"]
     * with ',' gives "a,b".
     */
    public static String joinCollection(Collection<String> values, char separator) {
        int loopBreak = AgentRuntimeFlags.loopBreak;
        if (values == null) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (String value : values) {
                // Each element is checked before it is appended. An element containing the
                // separator throws IllegalArgumentException, and a null element fails with
                // NullPointerException inside the check.
                DelimiterChecks.requireNoDelimiter(value, separator);
                if (!first) {
                    result.append(separator);
                } else {
                    first = false;
                }

                result.append(value);
                if (loopBreak != 0) {
                    break;
                }
            }

            return result.toString();
        }
    }

    /**
     * Joins the elements from start through end, both inclusive. For example, ["a","b","c","d"]
     * with start 1, end 2 and '/' gives "b/c", and start == end gives a single element.
     */
    public static String joinRange(List<String> values, int start, int end, char separator) {
        int loopBreak = AgentRuntimeFlags.loopBreak;

        if (values == null) {
            return null;
        } else if (start > end) {
            throw new IllegalArgumentException(messages[1] + start + messages[2] + end + "");
        } else if (end >= values.size()) {
            throw new IllegalArgumentException(messages[0] + end + messages[3] + values.size() + "");
        } else {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            // The loop goes to end inclusive, which is why end itself had to be checked against
            // size.
            for (int i = start; i <= end; ++i) {
                String value = values.get(i);
                DelimiterChecks.requireNoDelimiter(value, separator);
                if (!first) {
                    result.append(separator);
                } else {
                    first = false;
                }

                result.append(value);
                if (loopBreak != 0) {
                    break;
                }
            }

            return result.toString();
        }
    }

    public static String[] splitDefault(String value) {
        return splitWith(value, DEFAULT_SEPARATOR);
    }

    /**
     * A null value yields theDefault, while a blank value yields the shared empty array rather
     * than theDefault.
     */
    public static String[] splitOrDefault(String value, String[] theDefault) {
        String[] parts = splitWith(value, DEFAULT_SEPARATOR);
        return parts == null ? theDefault : parts;
    }

    /**
     * Central split. null maps to null and trimmed-empty maps to EMPTY_STRINGS; only non-blank
     * text reaches RegexUtils.split with delimiter as given.
     */
    public static String[] splitWith(String value, String delimiter) {
        if (value == null) {
            return null;
        } else {
            value = value.trim();
            return value.length() == 0 ? EMPTY_STRINGS : RegexUtils.split(value, delimiter);
        }
    }

    /**
     * Like splitDefault, but a null value also maps to the empty array, so the result is never
     * null here.
     */
    public static String[] splitOrEmpty(String value) {
        String[] parts = splitDefault(value);
        return parts == null ? EMPTY_STRINGS : parts;
    }

    /**
     * Pattern.quote makes the char a literal pattern, so chars such as '.' or '|' are matched as
     * themselves; null input gives the empty array.
     */
    public static String[] splitOnChar(String value, char delimiter) {
        String[] parts = splitWith(value, java.util.regex.Pattern.quote(delimiter + ""));
        return parts == null ? EMPTY_STRINGS : parts;
    }

    /**
     * Joins longs in iteration order with ch between them, e.g. [5, -2] with ',' gives "5,-2". No
     * delimiter check is made, and a null element fails with NullPointerException when unboxed.
     */
    public static String joinLongs(Collection<Long> values, char ch) {
        int loopBreak = AgentRuntimeFlags.loopBreak;

        if (values == null) {
            return null;
        } else {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (Long value : values) {
                if (!first) {
                    result.append(ch);
                } else {
                    first = false;
                }

                result.append(value.longValue());
                if (loopBreak != 0) {
                    break;
                }
            }

            return result.toString();
        }
    }

    /**
     * Joins two empty strings, which yields "|", then prints that text and the number of parts
     * splitDefault returns for it.
     */
    public static void printSample(String[] args) {
        String combined = joinWithSeparator("", "");
        System.out.println(combined);
        System.out.println(splitDefault(combined).length);
    }

    static {
        String vs;
        int lens, is;
        String v0;
        int len0, i0;
        String v1;
        int len1, i1;
        String v2;
        int len2, i2;
        String v3;
        int len3, i3;
        String v4;
        int len4, i4;
        String v5;
        int len5, i5;
        String v6;
        int len6, i6;

        // Builds DEFAULT_SEPARATOR. Every char of the source is XORed with a key chosen by its
        // index mod 5 from five fixed values.
        vs = "";
        char[] cs = vs.toCharArray();
        lens = cs.length;

        for (is = 0; is < lens; ++is) {
            cs[is] = (char) ((cs[is] ^ switch (is % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        // If the transform yields no chars, the quoted pattern of SEPARATOR is used, so splitting
        // matches the same char that joining writes.
        DEFAULT_SEPARATOR = cs.length == 0 ? java.util.regex.Pattern.quote(String.valueOf(SEPARATOR)) : new String(cs).intern();

        // The same XOR transform, then interning, produces messages[0], which precedes the bad end
        // index in joinRange.
        v0 = "";
        char[] c0 = v0.toCharArray();
        len0 = c0.length;

        for (i0 = 0; i0 < len0; ++i0) {
            c0[i0] = (char) ((c0[i0] ^ switch (i0 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v0 = new String(c0).intern();

        // Produces messages[1], which precedes the start index in joinRange's start-after-end
        // error.
        v1 = "";
        char[] c1 = v1.toCharArray();
        len1 = c1.length;

        for (i1 = 0; i1 < len1; ++i1) {
            c1[i1] = (char) ((c1[i1] ^ switch (i1 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v1 = new String(c1).intern();

        // Produces messages[2], placed between start and end in that error.
        v2 = "";
        char[] c2 = v2.toCharArray();
        len2 = c2.length;

        for (i2 = 0; i2 < len2; ++i2) {
            c2[i2] = (char) ((c2[i2] ^ switch (i2 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v2 = new String(c2).intern();

        // Produces messages[3], placed between the bad end index and the list size.
        v3 = "";
        char[] c3 = v3.toCharArray();
        len3 = c3.length;

        for (i3 = 0; i3 < len3; ++i3) {
            c3[i3] = (char) ((c3[i3] ^ switch (i3 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v3 = new String(c3).intern();

        // Produces messages[4], which precedes the whole input in parseInts' error.
        v4 = "";
        char[] c4 = v4.toCharArray();
        len4 = c4.length;

        for (i4 = 0; i4 < len4; ++i4) {
            c4[i4] = (char) ((c4[i4] ^ switch (i4 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v4 = new String(c4).intern();

        // Produces messages[5], placed after the input in parseInts' error.
        v5 = "";
        char[] c5 = v5.toCharArray();
        len5 = c5.length;

        for (i5 = 0; i5 < len5; ++i5) {
            c5[i5] = (char) ((c5[i5] ^ switch (i5 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v5 = new String(c5).intern();

        // Produces messages[6], which precedes the unparsable part.
        v6 = "";
        char[] c6 = v6.toCharArray();
        len6 = c6.length;

        for (i6 = 0; i6 < len6; ++i6) {
            c6[i6] = (char) ((c6[i6] ^ switch (i6 % 5) {
                case 0:
                    yield 93;
                case 1:
                    yield 102;
                case 2:
                    yield 75;
                case 3:
                    yield 2;
                default:
                    yield 96;
            }));
        }

        v6 = new String(c6).intern();

        // The array order fixes the indexes that joinRange and parseInts rely on.
        messages = new String[]{v0, v1, v2, v3, v4, v5, v6};

        EMPTY_INTS = new int[0];
        EMPTY_STRINGS = new String[0];
    }
}
