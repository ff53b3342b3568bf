/*
 * Matches a class by testing its name against a StringMatch. The recording variant records nothing
 * extra and delegates to the plain match; equality and hashing use the wrapped StringMatch alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class ClassNameCondition extends ClassCondition {

    /**
     * Must be non-null, because matches, equals and hashCode all dereference it without a check.
     */
    StringMatch stringMatch = null;

    public ClassNameCondition(StringMatch match) {
        this.stringMatch = match;
    }

    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext classContext) {
        return stringMatch.matchString(classIdentity.getName());
    }

    @Override
    public boolean matchAndRecord(ClassIdentity classIdentity, ClassContext classContext) {
        return matches(classIdentity, classContext);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ClassNameCondition that = (ClassNameCondition) o;

        // Two conditions are equal exactly when their StringMatch objects are equal, which keeps
        // this consistent with hashCode.
        if (!stringMatch.equals(that.stringMatch)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return stringMatch.hashCode();
    }
}
