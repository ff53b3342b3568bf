/*
 * A method rule that tests a method's name against a StringMatch in two spellings, as
 * ClassNameUtils converts it to class-name form and to internal-name form. A match in either
 * spelling is enough.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class MethodNameRule extends MethodRule {

    private final StringMatch stringMatch;

    public MethodNameRule(StringMatch stringMatch) {
        this.stringMatch = stringMatch;
    }

    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext classContext, MethodDescriptor method) {
        String internalName = method.getName();
        // The internal-form conversion runs only when the class-name form fails, so a pattern
        // written in either spelling can match.
        return stringMatch.matchString(ClassNameUtils.toClassName(internalName)) ||
                stringMatch.matchString(ClassNameUtils.toInternalName(internalName));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality uses exact class comparison and the StringMatch, which agrees with hashCode
        // returning the StringMatch hash.
        if (o == null || getClass() != o.getClass()) return false;

        MethodNameRule that = (MethodNameRule) o;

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
        return label + stringMatch;
    }

}
