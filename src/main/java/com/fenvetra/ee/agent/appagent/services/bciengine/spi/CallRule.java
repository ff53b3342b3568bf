/*
 * A class-scope condition that holds when the context's class info reports a call matching the
 * given StringMatch. Both matches and matchesOther give this same answer, and equality and hashing
 * follow the StringMatch alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class CallRule extends Condition2 {

    private final StringMatch stringMatch;

    public CallRule(StringMatch stringMatch) {
        this.stringMatch = stringMatch;
    }

    @Override
    public boolean matches(ClassIdentity identity, ClassContext context) {
        return matchesOther(identity, context);
    }

    @Override
    public boolean matchesOther(ClassIdentity identity, ClassContext context) {
        // The identity argument is unused, and only the context's class info decides the result.
        return context.getClassInfo().matchesCall(stringMatch);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison keeps subclasses from ever comparing equal to a CallRule.
        if (o == null || getClass() != o.getClass()) return false;

        CallRule callRule = (CallRule) o;

        if (!stringMatch.equals(callRule.stringMatch)) return false;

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
        return label + stringMatch;
    }
}
