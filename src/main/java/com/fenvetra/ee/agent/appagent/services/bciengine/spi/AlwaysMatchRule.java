/*
 * A method rule whose matches returns true for every class, context and method. Every instance
 * equals every other one, and all of them share one hash taken from the class name.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public class AlwaysMatchRule extends MethodRule {
    public AlwaysMatchRule() {
    }

    @Override
    public boolean matches(ClassIdentity classIdentity, ClassContext context, MethodDescriptor methodIdentity) {
        return true;
    }

    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof AlwaysMatchRule;
    }

    @Override
    public int hashCode() {
        return AlwaysMatchRule.class.getName().hashCode();
    }
}
