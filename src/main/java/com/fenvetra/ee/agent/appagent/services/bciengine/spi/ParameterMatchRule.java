/*
 * A method rule that holds when at least one of the method's parameters has a name accepted by the
 * StringMatch. A method whose parameter array is null or empty never matches.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ParameterMatchRule extends MethodRule {

    private StringMatch stringMatch;

    public ParameterMatchRule(StringMatch stringMatch) {
        this.stringMatch = stringMatch;
    }

    @Override
    public boolean matches(ClassIdentity identity, ClassContext context, MethodDescriptor method) {
        // getParameters is called again on every pass, so the null check covers only this first
        // call.
        if (method.getParameters() != null) {
            for (int i = 0; i < method.getParameters().length; i++) {
                if (stringMatch.matchString(method.getParameters()[i].getName())) {
                    // The loop stops at the first parameter that matches, so later parameters are
                    // not tested.
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test lets a subclass with an equal StringMatch compare equal.
        if (obj != null && obj instanceof ParameterMatchRule) {
            return ((ParameterMatchRule) obj).stringMatch.equals(stringMatch);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // The hash is 37 * 17 plus the StringMatch hash, so rules with equal StringMatches hash
        // alike.
        result = 37 * result + stringMatch.hashCode();
        return result;
    }

    private static final String label = ""
        .intern();

    @Override
    public String toString() {
        return label + stringMatch;
    }
}
