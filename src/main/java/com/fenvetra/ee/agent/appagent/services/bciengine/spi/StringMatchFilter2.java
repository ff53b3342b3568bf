/*
 * Method matcher that tests only the method name against a StringMatch. The ignoreParams flag
 * takes part in equality and hashing but never in matching. Two filters on the same match with
 * different flags are therefore unequal, yet accept exactly the same methods.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/** Matches methods by name; the flag tells the parameters were ignored when the rule was made. */
public class StringMatchFilter2 extends AbstractMatcher {
    private final StringMatch match;
    private final boolean ignoreParams;

    /**
     * Defaults the flag to false.
     */
    public StringMatchFilter2(StringMatch match) {
        this(match, false);
    }

    public StringMatchFilter2(StringMatch match, boolean ignoreParams) {
        this.match = match;
        this.ignoreParams = ignoreParams;
    }

    @Override
    public boolean matches(MethodInfo info) {
        // Only the name is examined; the descriptor and parameters never affect the result.
        return match.matchString(info.getName());
    }

    public boolean equals(Object o) {
        if (!(o instanceof StringMatchFilter2)) return false;
        StringMatchFilter2 f = (StringMatchFilter2) o;
        return f.match.equals(match) && f.ignoreParams == ignoreParams;
    }

    public int hashCode() {
        return 37 * match.hashCode() + (ignoreParams ? 1 : 0);
    }

    public String toString() {
        return "method " + match;
    }
}
