/*
 * Checks the string helpers: splitting with trimming and dropping empty tokens, int parsing,
 * leading path segments, thousands separators, guid extraction and ${name} property expansion. It
 * also checks escaping with EscapedTokenizer and round trips through DelimitedStrings and
 * KeyValueStrings. Those helpers refuse values containing the separator and duplicate keys.
 */
package com.fenvetra.ee.util.string;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

public class StringSplitEscapeTest {

    @Test
    public void splitsTrimmedTokensAndInts() {
        // " a , b,,c " gives a, b, c: tokens are trimmed and the empty one between the two commas
        // is dropped. Null input gives an empty list, not an exception.
        assertEquals(Arrays.asList("a", "b", "c"), StringUtils.splitToList(" a , b,,c ", ","));
        assertArrayEquals(new int[] { 1, 22, 3 }, StringUtils.splitToIntArray("1; 22 ;3", ";"));
        assertEquals(0, StringUtils.splitToList(null, ",").size());
        assertEquals("a/b", StringUtils.firstSegments("a/b/c", 2));
        assertEquals("1,234,567", StringUtils.formatWithCommas(1234567L));
        // The guid value runs from "guid=" up to the next '*' or the end of the string.
        assertEquals("a", StringUtils.extractGuid("guid=a"));
        assertEquals("abc", StringUtils.extractGuid("x*guid=abc*y"));
    }

    @Test
    public void expandsPropertyReferences() {
        Properties p = new Properties();
        p.setProperty("home", "/opt/x");
        assertEquals("dir=/opt/x/logs", StringUtils.expandProperties("dir=${home}/logs", p));
    }

    @Test
    public void escapedDelimitersStayInTheToken() {
        // Both the delimiter and the escape character itself get the escape prefix, so the comma
        // and the backslash each gain one.
        String escaped = EscapedTokenizer.escape("a,b\\c", ",", '\\');
        assertEquals("a\\,b\\\\c", escaped);
        // The appended ",,d" adds an empty token that is skipped, so next returns the unescaped
        // first token and then "d".
        EscapedTokenizer t = new EscapedTokenizer(escaped + ",,d", ",", false, '\\');
        assertEquals("a,b\\c", t.next());
        assertEquals("d", t.next());
        assertFalse(t.hasToken());
    }

    @Test
    public void delimitedAndKeyValueRoundTrip() {
        assertArrayEquals(new int[] { 4, 5 }, DelimitedStrings.parseInts(DelimitedStrings.joinInts(new int[] { 4, 5 })));
        assertArrayEquals(new String[] { "x", "y" }, DelimitedStrings.splitDefault("x|y"));
        assertArrayEquals(new String[] { "x", "y" }, DelimitedStrings.splitOnChar("x.y", '.'));
        Map<String, String> m = new LinkedHashMap<String, String>();
        m.put("k1", "v1");
        m.put("k2", "v2");
        // An empty value, as for k3, must survive the join and parse round trip.
        m.put("k3", "");
        assertEquals(m, KeyValueStrings.parse(KeyValueStrings.join(m)));
    }

    @Test(expected = IllegalArgumentException.class)
    public void joinRefusesValuesHoldingTheSeparator() {
        // A value that contains the separator '|' could not be split back apart, so joining it is
        // refused.
        DelimitedStrings.joinArray(new String[] { "a|b" }, '|');
    }

    @Test(expected = IllegalArgumentException.class)
    public void keyValueParseRefusesADuplicateKey() {
        KeyValueStrings.parse("a=1|a=2");
    }
}
