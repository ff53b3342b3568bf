/*
 * A method matcher whose matchesMethod ignores methods entirely and hands the identity's class
 * name to the StringMatch unchanged. Equality and hashing follow the StringMatch.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

/**
 * Matches the class name of a class identity against a string pattern.
 */
public class NameMatchRule extends MethodMatcher {

    private StringMatch stringMatch;

    public NameMatchRule(StringMatch stringMatch) {
        this.stringMatch = stringMatch;
    }

    @Override
    public boolean matchesMethod(ClassIdentity identity) {
        // No name conversion is done here, so the pattern must use the same form that getClassName
        // returns.
        return stringMatch.matchString(identity.getClassName());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Exact class comparison keeps subclasses from ever being equal to this rule.
        if (obj == null || getClass() != obj.getClass()) return false;

        NameMatchRule that = (NameMatchRule) obj;

        if (!stringMatch.equals(that.stringMatch)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return stringMatch.hashCode();
    }

    private static final String label = ""
        .intern();

    @Override
    public String toString() {
        return label + stringMatch + "";
    }
}
