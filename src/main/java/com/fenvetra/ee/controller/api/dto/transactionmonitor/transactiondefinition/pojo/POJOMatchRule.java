/*
 * A match rule that selects classes by a match type, a class-name matcher and an array of
 * interface-name matchers, with its priority set separately. equals and hashCode cover all four
 * fields and compare the array element by element. toString leaves out the priority.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.util.Arrays;

/**
 * Matches entry points by class: its name, or the interfaces or classes it implements or extends.
 */
public class POJOMatchRule implements IMatchPointRule
{
    private static final long serialVersionUID = 1L;

    private POJOMatchType matchType;
    private StringMatch classNameMatch;
    private StringMatch[] interfaceNameMatches;
    private int priority;

    public POJOMatchRule()
    {
    }

    /**
     * The priority is not a constructor argument and stays 0 until setPriority is called.
     */
    public POJOMatchRule(POJOMatchType matchType, StringMatch classNameMatch, StringMatch[] interfaceNameMatches)
    {
        this.matchType = matchType;
        this.classNameMatch = classNameMatch;
        this.interfaceNameMatches = interfaceNameMatches;
    }

    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o)
    {
        // Compares exact classes, so an instance of a subclass is never equal to a plain
        // POJOMatchRule.
        if (o == null || o.getClass() != getClass())
            return false;
        POJOMatchRule other = (POJOMatchRule) o;
        return matchType == other.matchType && priority == other.priority
                && (classNameMatch == null ? other.classNameMatch == null : classNameMatch.equals(other.classNameMatch))
                && Arrays.equals(interfaceNameMatches, other.interfaceNameMatches);
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals; Arrays.hashCode hashes each element, so rules with
        // equal matchers in the same order get the same hash.
        return Arrays.hashCode(new Object[] { matchType, classNameMatch, priority }) * 31 + Arrays.hashCode(interfaceNameMatches);
    }

    @Override
    public String toString()
    {
        return matchType + " " + classNameMatch + " " + Arrays.toString(interfaceNameMatches);
    }
}
