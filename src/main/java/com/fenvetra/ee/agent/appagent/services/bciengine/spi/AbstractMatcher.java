package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Method part of a rule: decides from the method information whether a method is instrumented.
 */
public abstract class AbstractMatcher extends InstrumentationReporter {

    public abstract boolean matches(MethodInfo methodInfo);

    public boolean matchesMethod(MethodInfo methodInfo) {
        boolean matched = matches(methodInfo);
        report(matched, this, methodInfo.getName());
        return matched;
    }
}
