/*
 * Matches every method; all instances are equal and share one hash taken from the class name, so a
 * set holds at most one.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Method matcher that takes every method. */
public class AcceptAllMatcher extends AbstractMatcher {
    @Override
    public boolean matches(MethodInfo methodInfo) {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof AcceptAllMatcher;
    }

    public int hashCode() {
        return AcceptAllMatcher.class.getName().hashCode();
    }
}
