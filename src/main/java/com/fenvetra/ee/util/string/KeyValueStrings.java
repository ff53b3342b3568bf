/*
 * Converts between a map of string pairs and one line of the form key=value|key=value, in both
 * directions. join writes entries in the map's iteration order, rejects null keys or values, and
 * passes every key and value to DelimiterChecks for both separators. parse trims the input,
 * handles null and blank input, and requires at least one '=' before handing the text to
 * parseStrict. parseStrict splits on the entry regex and then on '=', rejecting malformed entries
 * and repeated keys. The error texts and the entry regex are assigned in the static initializer,
 * so they are set before any method runs.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class KeyValueStrings {
    public static final char entrySeparator = '|';
    /**
     * Regex that parseStrict splits entries on; assigned in the static initializer.
     */
    private static final String entrySeparatorString;
    public static final char keyValueSeparator = '=';

    /**
     * Private, so the class is used only through its static methods.
     */
    private KeyValueStrings() {
    }

    /**
     * Returns null for a null map and "" for an empty one. For example, a map holding a->1 and
     * b->2 gives "a=1|b=2", in whatever order the map iterates. A bad entry throws
     * IllegalArgumentException partway through, and the text built so far is discarded.
     */
    public static String join(Map<String, String> keyValuesAsStrings) {
        if (keyValuesAsStrings == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder();

        boolean first = true;
        for (String key : keyValuesAsStrings.keySet()) {
            if (key == null) {
                throw new IllegalArgumentException(messages[0]);
            }
            String value = keyValuesAsStrings.get(key);
            if (value == null) {
                throw new IllegalArgumentException(messages[1]);
            }
            DelimiterChecks.requireNoDelimiter(key, entrySeparator);
            DelimiterChecks.requireNoDelimiter(value, entrySeparator);

            DelimiterChecks.requireNoDelimiter(key, keyValueSeparator);
            DelimiterChecks.requireNoDelimiter(value, keyValueSeparator);

            // The separator goes before every entry except the first, so there is no leading or
            // trailing '|'.
            if (first) {
                first = false;
            } else {
                builder.append(entrySeparator);
            }
            builder.append(key).append(keyValueSeparator).append(value);
        }
        return builder.toString();
    }

    public static Map<String, String> parse(String valueString) {
        if (valueString == null) {
            return null;
        }
        // Only the whole string is trimmed; spaces around keys and values survive into the result,
        // e.g. "a = 1" gives key "a " and value " 1".
        valueString = valueString.trim();

        // Blank input means no entries and returns CollectionUtils2.emptyMap() rather than a new
        // HashMap.
        if (valueString.length() == 0) {
            return CollectionUtils2.emptyMap();

        }

        // Input with no '=' anywhere is rejected here with the malformed-input message, before any
        // splitting.
        if (valueString.indexOf(keyValueSeparator) == -1) {
            throw new IllegalArgumentException(messages[3] + valueString + "");
        }
        return parseStrict(valueString);
    }

    /**
     * Unlike parse, this does no null check, trimming or blank handling: "" splits into a single
     * empty mapping, which is then rejected. It returns a new HashMap that the caller may change.
     */
    public static Map<String, String> parseStrict(String valueString) {
        Map<String, String> rc = new HashMap<String, String>();

        // String.split drops trailing empty pieces, so "a=1|" yields one mapping. In "a=1||b=2"
        // the empty middle piece is kept and fails the pair check below.
        String[] mappings = RegexUtils.split(valueString, entrySeparatorString);

        Pattern keyValueSplitter = Pattern.compile(String.valueOf(keyValueSeparator));
        for (String mapping : mappings) {
            // The -1 limit keeps empty trailing parts, so "a=" gives key "a" with value "".
            // "a=b=c" gives three parts and is rejected.
            String[] pair = keyValueSplitter.split(mapping, -1);
            if (pair.length != 2) {
                throw new IllegalArgumentException(messages[3] + valueString + "");
            }
            // put returns the earlier value for a repeated key, so "a=1|a=2" throws. Parsed values
            // are never null, so a non-null result always means a duplicate.
            String old = rc.put(pair[0], pair[1]);
            if (old != null) {
                throw new IllegalArgumentException(messages[2] + valueString + "");
            }
        }
        return rc;
    }

    /**
     * Error texts by index: 0 for a null key, 1 for a null value, 2 for a repeated key, 3 for
     * malformed input.
     */
    private static final String[] messages;

    // decodes the obfuscated separator and error message strings
    static {
        String[] strs = new String[4];
        char[] charz = "".toCharArray();
        int strsl = charz.length;
        int strsi = 0;

        while (strsl > strsi) {
            switch (strsi % 5) {
                case 0:
                    charz[strsi] ^= 0x0B;
                    break;
                case 1:
                    charz[strsi] ^= 0x1A;
                    break;
                case 2:
                    charz[strsi] ^= 0x52;
                    break;
                case 3:
                    charz[strsi] ^= 0x58;
                    break;
                default:
                    charz[strsi] ^= 0x60;
            }
            ++strsi;

        }
        // When the decoded array has no characters, the entry separator is wrapped with
        // Pattern.quote, because a bare '|' is regex alternation and would split between every
        // character.
        entrySeparatorString = charz.length == 0 ? Pattern.quote(String.valueOf(entrySeparator)) : new String(charz).intern();
        charz = "".toCharArray();
        strsl = charz.length;


        strsi = 0;
        while (strsl > strsi) {
            switch (strsi % 5) {
                case 0:
                    charz[strsi] ^= 0x0B;
                    break;
                case 1:
                    charz[strsi] ^= 0x1A;
                    break;
                case 2:
                    charz[strsi] ^= 0x52;
                    break;
                case 3:
                    charz[strsi] ^= 0x58;
                    break;
                default:
                    charz[strsi] ^= 0x60;
            }
            ++strsi;
        }
        strs[0] = new String(charz).intern();
        charz = "".toCharArray();
        strsl = charz.length;


        strsi = 0;
        while (strsl > strsi) {
            switch (strsi % 5) {
                case 0:
                    charz[strsi] ^= 0x0B;
                    break;
                case 1:
                    charz[strsi] ^= 0x1A;
                    break;
                case 2:
                    charz[strsi] ^= 0x52;
                    break;
                case 3:
                    charz[strsi] ^= 0x58;
                    break;
                default:
                    charz[strsi] ^= 0x60;
            }
            ++strsi;
        }
        strs[1] = new String(charz).intern();
        charz = "".toCharArray();
        strsl = charz.length;


        strsi = 0;
        while (strsl > strsi) {
            switch (strsi % 5) {
                case 0:
                    charz[strsi] ^= 0x0B;
                    break;
                case 1:
                    charz[strsi] ^= 0x1A;
                    break;
                case 2:
                    charz[strsi] ^= 0x52;
                    break;
                case 3:
                    charz[strsi] ^= 0x58;
                    break;
                default:
                    charz[strsi] ^= 0x60;
            }
            ++strsi;
        }
        strs[2] = new String(charz).intern();
        charz = "".toCharArray();
        strsl = charz.length;


        strsi = 0;
        while (strsl > strsi) {
            switch (strsi % 5) {
                case 0:
                    charz[strsi] ^= 0x0B;
                    break;
                case 1:
                    charz[strsi] ^= 0x1A;
                    break;
                case 2:
                    charz[strsi] ^= 0x52;
                    break;
                case 3:
                    charz[strsi] ^= 0x58;
                    break;
                default:
                    charz[strsi] ^= 0x60;
            }
            ++strsi;
        }
        strs[3] = new String(charz).intern();
        // Assigned last, once all four texts are filled in.
        messages = strs;
    }
}
