/*
 * Rewrites rule patterns into the form RuleBuilder puts into a MethodSignature. translateName
 * routes a pattern that contains SEPARATOR after its first character to translateInner, and sends
 * every other pattern to translate, which checks a table of fixed overrides first. The override
 * keys, salt and PREFIX are all built at class initialisation by passing constants through
 * xorChars and then xorString.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternUtils {
    
    /**
     * The map is filled once in the static block below, and translate only reads it afterwards.
     */
    static Map<String, String> overrides = new HashMap<String, String>();

    static {
        // Each key is the decoded form of its literal, so a lookup has to supply that decoded
        // text.
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
        overrides.put(xorString(xorChars("")), "");
    }

    private static final String salt = xorString(xorChars(""));

    public static final String PREFIX = xorString(xorChars(""));

    public static final String SEPARATOR = "";

    public static final String SUFFIX = "";

    public static final String EMPTY = "";

    /**
     * An override wins outright. Otherwise the result is SUFFIX, then the pattern after its
     * replace call, then EMPTY. A null pattern gets past the HashMap lookup but throws
     * NullPointerException at replace.
     */
    public static String translate(String pattern) {

        if (overrides.get(pattern) != null) {
            return overrides.get(pattern);
        }

        StringBuffer sbuf = new StringBuffer();
        sbuf.append(SUFFIX);
        sbuf.append(pattern.replace(EMPTY, EMPTY));
        sbuf.append(EMPTY);

        return sbuf.toString();
    }

    public static String translateName(String pattern) {
        if (containsSeparator(pattern)) {
            return translateInner(pattern);
        } else {
            return translate(pattern);
        }
    }

    /**
     * The pattern must contain SEPARATOR, otherwise indexOf is -1 and substring throws. Only the
     * count of tail segments survives: for head, SEPARATOR, a, SEPARATOR, b the tail tokenises
     * into two, so two separators are appended before translate(head).
     */
    public static String translateInner(String pattern) {
        StringBuffer sbuf = new StringBuffer();
        String appendable = pattern.substring(pattern.indexOf(SEPARATOR), pattern.length());
        String translatable = pattern.substring(0, pattern.indexOf(SEPARATOR));

        StringMatchUtil.appendSeparators(sbuf, appendable, SEPARATOR);
        sbuf.append(translate(translatable));
        return sbuf.toString();
    }

    public static boolean containsSeparator(String pattern) {
        // A separator at index zero does not count, so such a pattern is translated whole.
        return pattern.indexOf(SEPARATOR) > 0;
    }

    public static String[] translateAll(List<String> patterns) {
        String[] translated = new String[patterns.size()];

        for (int i = 0; i < patterns.size(); i++) {
            translated[i] = translateName(patterns.get(i));
        }

        return translated;
    }

    public static void process(String[] p) {
        String value = salt;
    }

    /**
     * Works on the array from toCharArray, and XORs a one-character input with a fixed key before
     * xorString runs.
     */
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= (char) 7;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the keys repeat every
     * five characters. The result is interned.
     */
    private static String xorString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 77;
                    break;
                case 2:
                    key = 120;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 7;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }
}
