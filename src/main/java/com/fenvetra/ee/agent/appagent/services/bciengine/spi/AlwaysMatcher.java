/*
 * Its matchesMethod takes a ClassIdentity and returns true; all instances compare equal and hash
 * by class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Scope that takes every class. */
public class AlwaysMatcher extends MethodMatcher {
    @Override
    public boolean matchesMethod(ClassIdentity classIdentity) {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof AlwaysMatcher;
    }

    public int hashCode() {
        return AlwaysMatcher.class.getName().hashCode();
    }
}
