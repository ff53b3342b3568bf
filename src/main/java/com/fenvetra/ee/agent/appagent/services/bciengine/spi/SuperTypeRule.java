/*
 * A class-scope condition that holds when the context's class info reports the expected name among
 * the class's super types. matchesOther delegates to matches, and equality and hashing follow that
 * name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class SuperTypeRule extends Condition2 {
    private final String expectedName;

    public SuperTypeRule(String expectedName) {
        // Rejecting null here lets matches, equals and hashCode use expectedName without checks.
        if (expectedName == null) throw new IllegalArgumentException(label);
        this.expectedName = expectedName;
    }

    private static final String label = ""
        .intern();

    @Override
    public boolean matches(ClassIdentity identity, ClassContext context) {
        return context.getClassInfo().hasSuperType(expectedName);
    }

    @Override
    public boolean matchesOther(ClassIdentity identity, ClassContext context) {
        return matches(identity, context);
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test lets a subclass instance with the same name compare equal.
        if (obj != null && obj instanceof SuperTypeRule) {
            return ((SuperTypeRule) obj).expectedName.equals(expectedName);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // The hash is 37 * 17 plus the name's hash, so equal names give equal hashes.
        result = 37 * result + expectedName.hashCode();
        return result;
    }
}
