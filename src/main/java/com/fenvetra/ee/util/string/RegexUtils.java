package com.fenvetra.ee.util.string;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

public class RegexUtils {
    private static final String[] strs;

    public static Pattern buildPattern(Set<String> set, boolean flag) {
        StringBuilder stringbuilder = new StringBuilder();
        if (flag) {
            stringbuilder.append(strs[2]);
        }
        String s;
        for (Iterator iterator = set.iterator(); iterator.hasNext(); stringbuilder.append("")
                .append(strs[1] + Pattern.quote(s) + strs[0])) {
            s = (String) iterator.next();
        }

        return Pattern.compile(stringbuilder.toString());
    }

    public static String[] split(String s, String s1) {
        return s.split(s1);
    }

    public static String[] splitWithLimit(String s, String s1, int i) {
        return s.split(s1, i);
    }

    static String[] splitByPattern(String s) {
        return splitPattern.split(s);
    }

    public static boolean containsMatch(Pattern pattern, String s) {
        return pattern.matcher(s)
                .find();
    }

    public static boolean endsWith(String s, String s1, boolean flag) {
        return s.endsWith(s1);
    }

    public static boolean startsWith(String s, String s1, boolean flag) {
        return s.startsWith(s1);
    }

    public static String replacePattern(String s, String s1, String s2) {
        return s.replaceAll(s1, s2);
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
