/*
 * Pairs a comparison mode with a pattern string and tests candidate strings against it.
 * matchString picks the comparison by mode. Regular expressions are compiled on first use and kept
 * in a transient field, so they are not serialized and are compiled again after deserialization or
 * in a copy. Equality, hashing and copying look only at the mode and the pattern.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

import java.util.regex.Pattern;

/**
 * A pattern and the way it is compared with a string.
 */
public class StringMatch implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    /** Matches every string. */
    public static final StringMatch ALWAYS_MATCH = new StringMatch(StringMatchType.STARTSWITH, "");

    @FieldOrder(1)
    private StringMatchType matchType;

    @FieldOrder(2)
    private String matchPattern;

    private transient Pattern regex;

    public StringMatch()
    {
    }

    public StringMatch(StringMatchType matchType, String matchPattern)
    {
        this.matchType = matchType;
        this.matchPattern = matchPattern;
    }

    public StringMatchType getMatchType()
    {
        return matchType;
    }

    public String getMatchPattern()
    {
        return matchPattern;
    }

    public boolean matchString(String s)
    {
        // A null candidate or a null pattern never matches, whatever the mode.
        if (s == null || matchPattern == null)
            return false;
        switch (matchType)
        {
            case EQUALS: return s.equals(matchPattern);
            case STARTSWITH: return s.startsWith(matchPattern);
            case ENDSWITH: return s.endsWith(matchPattern);
            case CONTAINS: return s.contains(matchPattern);
            // The whole string must match, so pattern "a.c" accepts "abc" but not "xabc"; an
            // invalid pattern makes Pattern.compile throw here.
            case REGEX:
                if (regex == null)
                    regex = Pattern.compile(matchPattern);
                return regex.matcher(s).matches();
            default: return false;
        }
    }

    /**
     * The compiled pattern is not carried over; the copy compiles its own on its first REGEX
     * match.
     */
    public StringMatch deepCopy()
    {
        return new StringMatch(matchType, matchPattern);
    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof StringMatch))
            return false;
        StringMatch other = (StringMatch) o;
        return matchType == other.matchType
                && (matchPattern == null ? other.matchPattern == null : matchPattern.equals(other.matchPattern));
    }

    @Override
    public int hashCode()
    {
        // The mode's hash times 31 plus the pattern's hash, with 0 for a null part, built from the
        // same two fields that equals compares.
        return 31 * (matchType == null ? 0 : matchType.hashCode()) + (matchPattern == null ? 0 : matchPattern.hashCode());
    }

    @Override
    public String toString()
    {
        return matchType + " " + matchPattern;
    }
}
