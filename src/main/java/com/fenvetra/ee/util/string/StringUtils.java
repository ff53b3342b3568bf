/*
 * Static string helpers: null-tolerant tests, parsing with defaults, tokenizing into arrays,
 * lists, sets and int arrays, joining arrays and collections, path-segment and ordinal formatting,
 * ${key} property expansion, and thin StringBuilder wrappers. Tokenizing goes through
 * TokenizerAdapter used as a StatusInfo: getStatus() sizes the result, then isRunning()/describe()
 * are called in turn to pull each token. Many loops read AgentRuntimeFlags.flag once on entry and
 * stop after their first pass when it is nonzero. toOrdinal and lastSegmentsBy also write to
 * AgentRuntimeFlags, so the order of calls across methods can change later results. Separator and
 * label text comes from ENCODED_STRINGS, which the static initializer fills before any method can
 * run.
 */
package com.fenvetra.ee.util.string;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.SystemInfo;
import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.logging.Logger2;
import com.fenvetra.ee.util.reflect.ClassNames;
import com.fenvetra.ee.util.spi.StatusInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class StringUtils {
    /**
     * Sentinel returned by the index searches below and checked by the segment methods; it matches
     * the -1 that String.lastIndexOf gives, so parentPackageName can compare against it directly.
     */
    public static final int NOT_FOUND = -1;
    public static final String EMPTY = "";
    public static final String EMPTY_VALUE = "";
    /**
     * Default delimiter passed to TokenizerAdapter by splitTokens, splitTokensList, toSet,
     * splitToInts and truncateTokens, so changing it changes how all of them split.
     */
    public static final String EMPTY_TEXT = "";

    public static final String TAB = "\t";

    public static final String[] EMPTY_ARRAY = new String[0];

    /**
     * Delegates to StringUtils2.equalsIgnoreCase; any null handling is whatever that method does.
     */
    public static boolean equalsOrMatch(String a, String b) {
        return StringUtils2.equalsIgnoreCase(a, b);
    }

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * A null text gives false without looking at prefix; a null prefix with non-null text throws
     * NullPointerException from String.startsWith.
     */
    public static boolean startsWithNullSafe(String text, String prefix) {
        if (text == null) return false;
        return text.startsWith(prefix);
    }

    /**
     * Returns a fresh adapter each call, so callers that read tokens do not share position.
     */
    public static StatusInfo tokenizer(String value, String sep) {
        return new TokenizerAdapter(value, sep);
    }

    /**
     * Set once by the static initializer and read by extractPrefixedName as the required start of
     * its input.
     */
    static final String ENCODED_PREFIX;

    /**
     * Lookup table of fifteen separators and labels indexed by position; the index each method
     * uses is fixed in its code, so reordering entries changes output everywhere.
     */
    private static final String[] ENCODED_STRINGS;

    /**
     * Finds a "guid=" marker that starts the selector or follows a '*', and returns the text from
     * after the '=' up to the next '*' or the end. Example: "x*guid=7" matches at 2, a=7, no later
     * '*', so z=8 and the result is "7". "guid=abc*x" gives "abc". A marker preceded by another
     * character is ignored, and "guid=*" yields an empty slice, returned as null. A null selector
     * throws.
     */
    public static String extractGuid(String selector) {
        final int test = AgentRuntimeFlags.flag;
        char[] chars = selector.toCharArray();
        int i = 0;
        int a = -1;
        int z = -1;
        while (i < chars.length) {
            // The i + 4 bound keeps the five-character look-ahead inside the array.
            if (i + 4 < chars.length && chars[i] == 'g' && chars[i + 1] == 'u' && chars[i + 2] == 'i' && chars[i + 3] == 'd' && chars[i + 4] == '=') {
                if (i == 0 || chars[i - 1] == '*') {
                    a = i + 5;
                }
            }
            // A '*' only ends the value once a start has been set, so separators before the marker
            // are skipped; with flag zero the first such '*' ends the scan.
            if (a >= 0 && chars[i] == '*') {
                z = i;
                if (test == 0) break;
            }
            i++;
            if (test != 0) break;
        }
        // No closing '*' means the value runs to the end of the selector.
        if (a >= 0 && z < 0) z = chars.length;
        if (a < 0) return null;
        String guid = selector.substring(a, z);
        if (guid.length() == 0) return null;
        return guid;
    }

    /**
     * Strips the last dot-separated part: "a.b.C" gives "a.b"; a name with no dot comes back
     * unchanged.
     */
    public static String parentPackageName(String className) {
        int pos = className.lastIndexOf('.');
        if (pos != NOT_FOUND) return className.substring(0, pos);
        return className;
    }

    /**
     * Copies the string to a char array and defers to the array version.
     */
    public static int indexOfNthChar(String value, char ch, int startAt, int occurrence) {
        char[] array = value.toCharArray();
        return indexOfNthCharInArray(array, ch, startAt, occurrence);
    }

    /**
     * Counts matches from startAt inclusive and returns the index of the occurrence-th one.
     * Example: "a/b/c", '/', start 0, occurrence 2 hits '/' at 1 then 3, so 3 is returned. An
     * occurrence of zero or less can never equal the count, which starts at 1 on the first match,
     * so it gives NOT_FOUND, as does a startAt at or past the end. A negative startAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int indexOfNthCharInArray(char[] array, char ch, int startAt, int occurrence) {
        final int test = AgentRuntimeFlags.flag;
        int found = 0;
        for (int i = startAt; i < array.length; i++) {
            if (array[i] == ch) {
                found++;
                if (found == occurrence) return i;
            }
            if (test != 0) break;
        }
        return NOT_FOUND;
    }

    public static int lastIndexOfNthChar(String value, char ch, int startAt, int occurrence) {
        char[] array = value.toCharArray();
        return lastIndexOfNthCharInArray(array, ch, startAt, occurrence);
    }

    /**
     * Mirror of indexOfNthCharInArray scanning downward from startAt. Example: "a/b/c" from 4
     * finds '/' at 3 as the first and 1 as the second occurrence. startAt must be below
     * array.length or the first read throws; a negative startAt simply returns NOT_FOUND.
     */
    public static int lastIndexOfNthCharInArray(char[] array, char ch, int startAt, int occurrence) {
        final int test = AgentRuntimeFlags.flag;
        int found = 0;
        for (int i = startAt; i >= 0; i--) {
            if (array[i] == ch) {
                found++;
                if (found == occurrence) return i;
            }
            if (test != 0) break;
        }
        return NOT_FOUND;
    }

    /**
     * Inserts a comma every three digits by reversing the digits, adding a comma before each index
     * divisible by three except zero, and reversing back. Example: 1234567 reverses to "7654321",
     * becomes "765,432,1", then "1,234,567". Any value under 1000, including every negative
     * number, is returned as plain digits with no commas.
     */
    public static String formatWithCommas(long inputValue) {
        final int test = AgentRuntimeFlags.flag;
        if (inputValue < 1000L) return Long.toString(inputValue);
        StringBuilder source = StringUtils2.reverse(new StringBuilder(Long.toString(inputValue)));
        // The extra 3 is only an initial capacity; longer values grow the builder as needed.
        StringBuilder target = new StringBuilder(source.length() + 3);
        char[] chars = source.toString().toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            boolean comma = test == 0 && i != 0 && i % 3 == 0;
            if (comma) target.append(',');
            target.append(ch);
            if (test != 0) break;
        }
        return StringUtils2.reverse(target).toString();
    }

    /**
     * Repeats table entry 12 depth times; zero or a negative depth gives an empty result.
     */
    public static String indent(int depth) {
        final int test = AgentRuntimeFlags.flag;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            sb.append(ENCODED_STRINGS[12]);
            if (test != 0) break;
        }
        return sb.toString();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return value != null && value.length() > 0;
    }

    /**
     * trim() removes every char at or below space, so a string of only such chars counts as blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.length() == 0 || value.trim().length() == 0;
    }

    /**
     * Both null and zero-length values fall back to defaultValue.
     */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static boolean getBoolean(String value, boolean defaultValue) {
        return StringUtils2.parseBooleanOr(value, defaultValue);
    }

    /**
     * -1 is also what a valid "-1" parses to, so callers cannot tell that apart from a failed
     * parse.
     */
    public static int parseIntOrMinusOne(String value) {
        return parseIntOrDefault(value, -1);
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        return StringUtils2.parseIntOr(value, defaultValue);
    }

    public static long parseLongOrMinusOne(String value) {
        return parseLongOrDefault(value, -1L);
    }

    public static long parseLongOrDefault(String value, long defaultValue) {
        return StringUtils2.parseLongOr(value, defaultValue);
    }

    /**
     * A null or zero-length value gives false before contains is reached, so value never causes a
     * NullPointerException here.
     */
    public static boolean containsText(String value, CharSequence needle) {
        return !isNullOrEmpty(value) && value.contains(needle);
    }

    /**
     * Picks a suffix from the table by the last digits. Values whose last two digits, as text, end
     * in 11, 12 or 13 take entry 10: 112 gives 112 % 100 = 12, so entry 10. Otherwise value % 10
     * chooses: 21 takes entry 11, 22 entry 9, 23 entry 8, and the rest entry 10. Negative
     * remainders such as -1 fall to the default; -11 gives "-11", which ends in "11", so it also
     * takes entry 10.
     */
    public static String toOrdinal(int value) {
        final int test = AgentRuntimeFlags.flag;
        for (int suf : new int[]{11, 12, 13}) {
            if (Integer.toString(value % 100).endsWith(Integer.toString(suf))) return value + ENCODED_STRINGS[10];
            // With flag nonzero only the 11 test runs, and each such call bumps constructedCount,
            // which lastSegmentsBy later reads.
            if (test != 0) {
                AgentRuntimeFlags.constructedCount++;
                break;
            }
        }
        switch (value % 10) {
            case 1:
                return value + ENCODED_STRINGS[11];
            case 2:
                return value + ENCODED_STRINGS[9];
            case 3:
                return value + ENCODED_STRINGS[8];
            default:
                return value + ENCODED_STRINGS[10];
        }
    }

    public static String[] splitTokens(String value) {
        return splitToArray(value, EMPTY_TEXT);
    }

    public static List<String> splitTokensList(String value) {
        return splitToList(value, EMPTY_TEXT);
    }

    /**
     * The target array is sized from the list, so its length always equals the token count.
     */
    public static String[] splitToArray(String data, String delim) {
        List<String> list = splitToList(data, delim);
        return CollectionUtils2.toArrayOf(list, new String[list.size()]);
    }

    /**
     * Each token is trimmed before it is stored; null or zero-length input returns
     * CollectionUtils2.emptyList() instead of a new list.
     */
    public static List<String> splitToList(String data, String delim) {
        if (isNullOrEmpty(data)) return CollectionUtils2.emptyList();
        List<String> ret = new ArrayList<String>();
        StatusInfo st = new TokenizerAdapter(data, delim);
        // The loop keeps pulling tokens until the adapter reports it is no longer running;
        // describe() must advance, or the loop would not end.
        while (st.isRunning()) {
            ret.add(st.describe().trim());
        }
        return ret;
    }

    public static Set<String> toSet(String data) {
        return toCaseSet(data, StringOperations.CaseConvert.none);
    }

    /**
     * Collects trimmed tokens into a HashSet, so tokens that trim and case-convert to the same
     * text become one entry and input order is lost. CaseConvert.none matches neither case and
     * leaves tokens unchanged.
     */
    private static Set<String> toCaseSet(String data, StringOperations.CaseConvert conv) {
        final int test = AgentRuntimeFlags.flag;
        if (isNullOrEmpty(data)) return CollectionUtils2.emptySet();
        Set<String> set = new HashSet<String>();
        StatusInfo st = new TokenizerAdapter(data, EMPTY_TEXT);
        while (st.isRunning()) {
            String val = st.describe().trim();
            switch (conv) {
                case upper:
                    val = val.toUpperCase();
                    // With flag nonzero an upper-cased token is lowered again, so the upper option
                    // then gives lower-case text.
                    if (test != 0) val = val.toLowerCase();
                    break;
                case lower:
                    val = val.toLowerCase();
                    break;
            }
            set.add(val);
            if (test != 0) break;
        }
        return set;
    }

    public static int[] splitToInts(String data) {
        return splitToIntArray(data, EMPTY_TEXT);
    }

    /**
     * The array is sized from getStatus() before reading, so the loop relies on isRunning()
     * stopping after exactly that many describe() calls; more tokens would overflow the array. A
     * token that is not a plain int makes Integer.parseInt throw NumberFormatException, which is
     * not caught here.
     */
    public static int[] splitToIntArray(String data, String delim) {
        if (isNullOrEmpty(data)) return new int[0];
        StatusInfo st = new TokenizerAdapter(data, delim);
        int[] as = new int[st.getStatus()];
        int pos = 0;
        while (st.isRunning()) {
            final String val = st.describe().trim();
            as[pos++] = Integer.parseInt(val);
        }
        return as;
    }

    /**
     * Same parsing as splitToIntArray, but growing a list, so a token count that differs from
     * getStatus() only affects the initial capacity. Null or zero-length data gives a new empty,
     * modifiable list.
     */
    public static List<Integer> splitToIntegerList(String data, String delim) {
        final int test = AgentRuntimeFlags.flag;
        if (isNullOrEmpty(data)) return new ArrayList<Integer>(0);
        StatusInfo st = new TokenizerAdapter(data, delim);
        List<Integer> list = new ArrayList<Integer>(st.getStatus());
        while (st.isRunning()) {
            final String val = st.describe().trim();
            list.add(Integer.parseInt(val));
            if (test != 0) break;
        }
        return list;
    }

    /**
     * A null array gives null and an empty array an empty string; the separator goes between
     * elements only, never after the last.
     */
    public static String joinLongs(long[] longs) {
        final int test = AgentRuntimeFlags.flag;
        if (longs == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < longs.length; i++) {
            sb.append(longs[i]);
            if (i != longs.length - 1) sb.append(EMPTY_VALUE);
            if (test != 0) break;
        }
        return sb.toString();
    }

    public static String joinInts(int[] ints) {
        final int test = AgentRuntimeFlags.flag;
        if (ints == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ints.length; i++) {
            sb.append(ints[i]);
            if (i != ints.length - 1) sb.append(EMPTY_VALUE);
            if (test != 0) break;
        }
        return sb.toString();
    }

    public static String joinArray(String[] data) {
        return joinArrayWith(data, EMPTY_VALUE);
    }

    /**
     * Example: {"a","b","c"} with "," gives "a,b,c". Null elements are appended as "null" by
     * StringBuilder, and a null glue would likewise insert "null".
     */
    public static String joinArrayWith(String[] data, String glue) {
        final int test = AgentRuntimeFlags.flag;
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            sb.append(data[i]);
            if (i != data.length - 1) sb.append(glue);
            if (test != 0) break;
        }
        return sb.toString();
    }

    public static String joinCollection(Collection<String> data) {
        return joinCollectionWith(data, EMPTY_VALUE);
    }

    /**
     * Follows the collection's iteration order and trims every element, so a null element throws
     * NullPointerException. The first flag keeps glue out of the front of the result.
     */
    public static String joinCollectionWith(Collection<String> data, String glue) {
        final int test = AgentRuntimeFlags.flag;
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : data) {
            if (!first) {
                sb.append(glue);
            }
            sb.append(s.trim());
            first = false;
            if (test != 0) break;
        }
        return sb.toString();
    }

    /**
     * Unlike the other joins, the separator follows every element, including the last. The
     * enumeration is consumed, so a second call with the same object appends nothing more.
     */
    public static String joinEnumeration(Enumeration<String> data) {
        final int test = AgentRuntimeFlags.flag;
        if (data == null) return null;
        StringBuilder sb = new StringBuilder();
        while (data.hasMoreElements()) {
            sb.append(data.nextElement());
            sb.append(EMPTY_VALUE);
            if (test != 0) break;
        }
        return sb.toString();
    }

    /**
     * Has no null or empty guard of its own, so such input goes straight to TokenizerAdapter;
     * tokens are trimmed as in splitToList.
     */
    public static ArrayList<String> splitToArrayList(String data, String delim) {
        final int test = AgentRuntimeFlags.flag;
        StatusInfo st = new TokenizerAdapter(data, delim);
        ArrayList<String> vec = new ArrayList<String>(st.getStatus());
        while (st.isRunning()) {
            vec.add(st.describe().trim());
            if (test != 0) break;
        }
        return vec;
    }

    /**
     * Drops the final character when the value passes the endsWith test; a null value throws
     * NullPointerException.
     */
    public static String chompLast(String value) {
        if (value.endsWith(EMPTY_TEXT)) return value.substring(0, value.length() - 1);
        return value;
    }

    /**
     * Keeps at most three tokens: a single token returns the value untouched, two or three tokens
     * are rebuilt in order, and any other count takes the first three and drops the rest. Each
     * describe() call takes the next token, so the order of the appends fixes the token order.
     */
    public static String truncateTokens(String value) {
        StatusInfo status = new TokenizerAdapter(value, EMPTY_TEXT);
        int count = status.getStatus();
        if (count == 1) return value;
        StringBuilder sb = new StringBuilder();
        if (count == 2) {
            sb.append(status.describe()).append(EMPTY_TEXT).append(EMPTY_TEXT);
            return sb.toString();
        }
        if (count == 3) {
            sb.append(status.describe()).append(EMPTY_TEXT).append(status.describe()).append(EMPTY_TEXT).append(EMPTY_TEXT);
            return sb.toString();
        }
        sb.append(status.describe()).append(EMPTY_TEXT).append(status.describe()).append(EMPTY_TEXT).append(status.describe()).append(EMPTY_TEXT).append(EMPTY_TEXT);
        return sb.toString();
    }

    /**
     * The wrappers from here to trimBuilder delegate to StringUtils2 and add no checks of their
     * own.
     */
    public static String builderPrefix(StringBuilder value, int length) {
        return StringUtils2.substringTo(value, length);
    }

    public static int indexOfInBuilder(StringBuilder value, String search) {
        return StringUtils2.indexOf(value, search);
    }

    public static int lastIndexInBuilder(StringBuilder value) {
        return StringUtils2.capacityOf(value);
    }

    public static void setBuilderLength(StringBuilder value, int newLength) {
        StringUtils2.setLength(value, newLength);
    }

    public static void trimBuilder(StringBuilder value) {
        StringUtils2.trimToSize(value);
    }

    /**
     * Cuts to length only when the builder is longer; with flag nonzero the prefix is discarded
     * and the full content is returned.
     */
    public static String truncateBuilder(StringBuilder value, int length) {
        if (value.length() > length) {
            String prefix = StringUtils2.substringTo(value, length);
            if (AgentRuntimeFlags.flag == 0) return prefix;
        }
        return value.toString();
    }

    /**
     * Null gives null, no elements give EMPTY_VALUE, a single element is returned as is (even if
     * null), and two or more go to StringUtils2.arrayToString.
     */
    public static String concatStrings(String[] values) {
        if (values == null) return null;
        if (values.length == 0) return EMPTY_VALUE;
        if (values.length == 1) return values[0];
        return StringUtils2.arrayToString(values);
    }

    /**
     * values.size() is read before the copy, so a null list throws NullPointerException; joinAll
     * below behaves the same for any collection.
     */
    public static String joinStrings(List<String> values) {
        return concatStrings(CollectionUtils2.toArrayOf(values, new String[values.size()]));
    }

    public static String joinAll(Collection<String> values) {
        return concatStrings(CollectionUtils2.toArrayOf(values, new String[values.size()]));
    }

    /**
     * Expands against SystemInfo.getProperties(), so results depend on the running process.
     */
    public static String expandPropertiesDefault(String inputValue) {
        return expandProperties(inputValue, SystemInfo.getProperties());
    }

    /**
     * Replaces each ${key} with props.getProperty(key), using table entry 2 when the key is
     * missing. Example: "a${x}b" with x=1: 'a' is copied; at the '$' a is set to 3 and the '{' is
     * skipped; at the '}' z=4, key "x" gives "1", and a and z reset; 'b' is copied, giving "a1b".
     * "${}" drops out entirely, and an unclosed "${x" drops everything after the '$'. A lone '$'
     * is kept.
     */
    public static String expandProperties(String inputValue, Properties props) {
        final int test = AgentRuntimeFlags.flag;
        if (isNullOrEmpty(inputValue)) return inputValue;
        int a = 0;
        int z = 0;
        StringBuilder sb = new StringBuilder();
        char[] original = inputValue.toCharArray();
        for (int i = 0; i < original.length; i++) {
            if (original[i] == '$' && i + 1 < original.length && original[i + 1] == '{') {
                a = i + 2;
                // The continue also skips the '$' so it is never copied; the '{' on the next pass
                // is skipped because a is already set.
                if (test == 0) continue;
            }
            // a is at least 2 once set, so a > 0 reliably means "inside a placeholder".
            if (a > 0) {
                if (original[i] == '}') z = i;
            }
            if (a > 0 && z > 0) {
                String key = inputValue.substring(a, z);
                if (!isNullOrEmpty(key)) {
                    sb.append(props.getProperty(key, ENCODED_STRINGS[2]));
                }
                // Resetting both markers lets a later placeholder in the same string be found.
                a = 0;
                z = 0;
                if (test == 0) continue;
            }
            if (a == 0 && z == 0) {
                sb.append(original[i]);
            }
            if (test != 0) break;
        }
        return sb.toString();
    }

    public static void clearBuilder(StringBuilder value) {
        StringUtils2.clear(value);
    }

    public static String firstSegments(String value, int maxSegs) {
        return firstSegmentsBy(value, maxSegs, '/');
    }

    /**
     * Returns the prefix up to, but not including, the maxSegs-th separator, skipping a leading
     * one. Example: "/a/b/c", 2, '/' starts at 1, finds '/' at 2 and 4, and returns "/a/b". With
     * fewer separators, or maxSegs of zero or less, the whole string comes back. An empty value
     * throws at array[0].
     */
    public static String firstSegmentsBy(String value, int maxSegs, char ch) {
        char[] array = value.toCharArray();
        int max = -1;
        int a = 0;
        int z = array.length;
        if (array[0] == ch) a++;
        max = indexOfNthCharInArray(array, ch, a, maxSegs);
        if (max != NOT_FOUND) {
            z = max;
        }
        return value.substring(0, z);
    }

    public static String lastSegments(String value, int size) {
        return lastSegmentsBy(value, size, '/');
    }

    /**
     * Returns the tail after dropping one trailing separator, starting at the size-th separator
     * counted from the end. Example: "/a/b/c/", 2 moves a from 6 to 5, finds '/' at 3 then 1, and
     * returns substring(1, 6) = "/b/c". With too few separators the tail starts at index 0. An
     * empty value throws at array[length - 1].
     */
    public static String lastSegmentsBy(String value, int size, char ch) {
        int test = AgentRuntimeFlags.flag;
        char[] array = value.toCharArray();
        int max = -1;
        int a = array.length - 1;
        int z = 0;
        if (array[array.length - 1] == ch) a--;
        max = lastIndexOfNthCharInArray(array, ch, a, size);
        if (max != NOT_FOUND) {
            z = max;
        }
        String result = value.substring(z, a + 1);
        // Once toOrdinal has bumped constructedCount, each call here writes flag back as its entry
        // value plus one, which changes the loops of every method that reads the flag afterwards.
        if (AgentRuntimeFlags.constructedCount != 0) {
            test++;
            AgentRuntimeFlags.flag = test;
        }
        return result;
    }

    /**
     * Returns null unless value starts with ENCODED_PREFIX and RegexUtils.splitByPattern yields
     * exactly two parts. The result is the second part up to its last '_'. With no '_',
     * substring(0, -1) throws, and the catch logs a warning through log and returns null, as it
     * does for any exception from the split.
     */
    public static String extractPrefixedName(String value, Logger2 log) {
        if (!value.startsWith(ENCODED_PREFIX)) return null;
        try {
            String[] names = RegexUtils.splitByPattern(value);
            if (names.length != 2) return null;
            return names[1].substring(0, names[1].lastIndexOf('_'));
        } catch (Exception e) {
            log.warn(ENCODED_STRINGS[14] + value + ENCODED_STRINGS[13] + e);
            return null;
        }
    }

    public static boolean isValidToken(String value) {
        return StringUtils2.parseBoolean(value);
    }

    /**
     * A null ptypes array skips the loop, leaving just the two outer EMPTY_VALUE pieces. Names
     * come from ClassNames.getName, joined by table entry 7.
     */
    public static String describeParameterTypes(Class[] ptypes) {
        final int test = AgentRuntimeFlags.flag;
        StringBuilder sb = new StringBuilder();
        sb.append(EMPTY_VALUE);
        for (int i = 0; ptypes != null && i < ptypes.length; i++) {
            sb.append(ClassNames.getName(ptypes[i]));
            if (i != ptypes.length - 1) {
                sb.append(ENCODED_STRINGS[7]);
            }
            if (test != 0) break;
        }
        sb.append(EMPTY_VALUE);
        return sb.toString();
    }

    /**
     * For each argument appends entries 4 and 6, then the runtime class name (or entry 2 for
     * null), entry 3, String.valueOf of the argument and entry 5, with entry 7 between arguments.
     * A null args array throws NullPointerException at args.length.
     */
    public static String describeArguments(Object[] args) {
        final int test = AgentRuntimeFlags.flag;
        StringBuilder sb = new StringBuilder();
        sb.append(EMPTY_VALUE);
        for (int i = 0; i < args.length; i++) {
            sb.append(ENCODED_STRINGS[4]);
            sb.append(ENCODED_STRINGS[6]);
            sb.append(args[i] != null ? ClassNames.getName(args[i].getClass()) : ENCODED_STRINGS[2]);
            sb.append(ENCODED_STRINGS[3]);
            sb.append(String.valueOf(args[i]));
            sb.append(ENCODED_STRINGS[5]);
            if (i != args.length - 1) {
                sb.append(ENCODED_STRINGS[7]);
            }
            if (test != 0) break;
        }
        sb.append(EMPTY_VALUE);
        return sb.toString();
    }

    /**
     * Example: "a:b|c" with '.' gives "a.b.c"; null or zero-length values are returned unchanged.
     */
    public static String normalizeSeparators(String value, char ch) {
        if (isNullOrEmpty(value)) return value;
        value = value.replace(':', ch);
        value = value.replace('|', ch);
        return value;
    }

    /**
     * A negative length throws from substring, and a null data throws at data.length().
     */
    public static String truncate(String data, int length) {
        if (data.length() > length) {
            return data.substring(0, length);
        }
        return data;
    }

    /**
     * Each element is followed by table entry 1; a null array gives entry 0 alone, and with flag
     * nonzero entry 0 also follows the first element.
     */
    public static String joinObjects(Object[] vars) {
        final int test = AgentRuntimeFlags.flag;
        StringBuilder sb = new StringBuilder();
        if (vars != null) {
            for (Object v : vars) {
                sb.append(EMPTY_VALUE).append(String.valueOf(v)).append(ENCODED_STRINGS[1]);
                if (test != 0) break;
            }
            if (test != 0) sb.append(ENCODED_STRINGS[0]);
        } else {
            sb.append(ENCODED_STRINGS[0]);
        }
        return sb.toString();
    }

    public static String normalizeText(String value) {
        return StringUtils2.toUpperCase(value);
    }

    /**
     * Calls toString() on each element, so a null element throws NullPointerException; the
     * separator goes between elements only.
     */
    public static String joinListWith(List<?> input, String sep) {
        final int test = AgentRuntimeFlags.flag;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.size(); i++) {
            sb.append(input.get(i).toString());
            if (i < input.size() - 1) {
                sb.append(sep);
            }
            if (test != 0) break;
        }
        return sb.toString();
    }

    /**
     * Each float widens to double exactly, so no precision is lost.
     */
    public static double[] toDoubleArray(float[] values) {
        final int test = AgentRuntimeFlags.flag;
        double[] doubles = new double[values.length];
        for (int i = 0; i < doubles.length; i++) {
            doubles[i] = values[i];
            if (test != 0) break;
        }
        return doubles;
    }

    public static String toStringSafe(Object input) {
        return StringUtils2.stringOf(input);
    }

    // decodes the prefix and the message table, each char XORed with a five-step key
    static {
        // ENCODED_PREFIX is set first, then table entries 0 to 14 in order; the filled array is
        // stored in ENCODED_STRINGS only at the end, so no method can see it partly filled.
        String[] strings = new String[15];
        char[] encoded = "".toCharArray();
        char[] chars = encoded;
        int length = chars.length;
        int index = 0;
        char key = 40;

        for (; length > index; ++index) {
            // The key depends only on the index modulo 5, so the key sequence restarts at position
            // 0 for every string.
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        // intern() makes equal decoded strings share one instance; comparisons such as startsWith
        // do not depend on this.
        ENCODED_PREFIX = (new String(chars)).intern();

        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        // index is reset to zero at the top of each loop, so each string decodes from the start of
        // the key sequence.
        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[0] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[1] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[2] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[3] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[4] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[5] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[6] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[7] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[8] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[9] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[10] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[11] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[12] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[13] = (new String(chars)).intern();
        encoded = "".toCharArray();
        chars = encoded;
        length = chars.length;

        for (index = 0; length > index; ++index) {
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 93;
                    break;
                default:
                    key = 24;
            }

            chars[index] ^= key;
        }

        strings[14] = (new String(chars)).intern();
        // Assigning the final field last is what makes the whole table visible to every method at
        // once.
        ENCODED_STRINGS = strings;
    }
}
