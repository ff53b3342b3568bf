package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Scope of a rule: decides from the class identity whether the rule applies to a class.
 */
public abstract class MethodMatcher extends InstrumentationReporter {

    public abstract boolean matchesMethod(ClassIdentity classIdentity);

    public boolean matches(ClassIdentity classIdentity) {
        boolean matched = matchesMethod(classIdentity);
        report(matched, this, classIdentity.getName());
        return matched;
    }
}
