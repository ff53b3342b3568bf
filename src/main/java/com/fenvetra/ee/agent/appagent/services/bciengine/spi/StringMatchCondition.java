/*
 * Class condition that tests the class name against a StringMatch and can invert the outcome.
 * matchesOther gives the same answer as matches, and the ClassContext is never consulted.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/** Condition on the class name; the flag inverts it. */
public class StringMatchCondition extends Condition2 {
    private final StringMatch match;
    private final boolean inverse;

    public StringMatchCondition(StringMatch match, boolean inverse) {
        this.match = match;
        this.inverse = inverse;
    }

    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext context) {
        // Comparing with != flips the result when inverse is set: a match result of true with
        // inverse true yields false, and false with inverse true yields true.
        return match.matchString(classIdentity.getName()) != inverse;
    }

    @Override
    public boolean matchesOther(ClassIdentity classIdentity, ClassContext context) {
        return matches(classIdentity, context);
    }

    public boolean equals(Object o) {
        if (!(o instanceof StringMatchCondition)) return false;
        StringMatchCondition c = (StringMatchCondition) o;
        // Both the match and the flag take part, so the same match with and without inversion
        // gives two distinct conditions.
        return c.match.equals(match) && c.inverse == inverse;
    }

    public int hashCode() {
        return 37 * match.hashCode() + (inverse ? 1 : 0);
    }

    public String toString() {
        return (inverse ? "not " : "") + match;
    }
}
