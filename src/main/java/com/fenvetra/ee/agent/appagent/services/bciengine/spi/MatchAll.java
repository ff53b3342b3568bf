/*
 * Class condition that accepts every class in both matches and matchesOther; all instances are
 * equal and share one hash taken from the class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Class condition that every class meets. */
public class MatchAll extends Condition2 {
    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext context) {
        return true;
    }

    @Override
    public boolean matchesOther(ClassIdentity classIdentity, ClassContext context) {
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof MatchAll;
    }

    public int hashCode() {
        return MatchAll.class.getName().hashCode();
    }
}
