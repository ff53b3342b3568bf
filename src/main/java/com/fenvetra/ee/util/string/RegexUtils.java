/*
 * Wraps String and java.util.regex calls used by the string utilities. It also builds a Pattern by
 * wrapping each string of a set, quoted as a literal, in fixed fragments. Those fragments and
 * splitPattern are assigned in the static initializer, which runs before any method can use them.
 */
package com.fenvetra.ee.util.string;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class RegexUtils {
    private static final String[] strs;

    /**
     * Each element goes through Pattern.quote, so regex characters in it match literally. Elements
     * appear in the set's iteration order, and flag adds strs[2] once at the front. An empty set
     * with flag false compiles an empty pattern.
     */
    public static Pattern buildPattern(Set<String> set, boolean flag) {
        StringBuilder stringbuilder = new StringBuilder();
        if (flag) {
            stringbuilder.append(strs[2]);
        }
        String s;
        // The for-update clause does the appending: each pass first reads s, then adds strs[1],
        // the quoted s and strs[0].
        for (Iterator iterator = set.iterator(); iterator.hasNext(); stringbuilder.append("")
                .append(strs[1] + Pattern.quote(s) + strs[0])) {
            s = (String) iterator.next();
        }

        return Pattern.compile(stringbuilder.toString());
    }

    /**
     * String.split removes trailing empty strings, e.g. "a,b,," split on "," gives two items.
     */
    public static String[] split(String value, String regex) {
        return value.split(regex);
    }

    /**
     * A negative limit keeps trailing empty strings; a positive one caps the number of pieces.
     */
    public static String[] splitWithLimit(String value, String regex, int limit) {
        return value.split(regex, limit);
    }

    static String[] splitByPattern(String s) {
        return splitPattern.split(s);
    }

    /**
     * find succeeds on a match anywhere in the input, unlike matches, which needs the whole string
     * to match.
     */
    public static boolean containsMatch(Pattern pattern, String input) {
        return pattern.matcher(input)
                .find();
    }

    public static boolean endsWith(String value, String suffix, boolean flag) {
        return value.endsWith(suffix);
    }

    public static boolean startsWith(String value, String prefix, boolean flag) {
        return value.startsWith(prefix);
    }

    /**
     * replacement is a regex replacement string, so '$' and '\' in it are treated specially.
     */
    public static String replacePattern(String value, String regex, String replacement) {
        return value.replaceAll(regex, replacement);
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x18);
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decodeString(char[] chars) {
        int j = chars.length;
        int i = 0;
        for (; j > i; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 0x5b;
                    break;
                case 1:
                    chars[i] ^= 0x16;
                    break;
                case 2:
                    chars[i] ^= 0x73;
                    break;
                case 3:
                    chars[i] ^= 0x14;
                    break;
                default:
                    chars[i] ^= 0x18;
            }
            j = chars.length;
        }

        return (new String(chars)).intern();
    }

    private static final Pattern splitPattern;

    static {
        String temp[] = {decodeString(prepareChars("")), decodeString(prepareChars("")),
                decodeString(prepareChars(""))};
        strs = temp;
        splitPattern = Pattern.compile(decodeString(prepareChars("")));
    }
}
