package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Used to scope method matching beyond class and method declarations
 *
 */
public abstract class MethodRule extends InstrumentationReporter {

    public abstract boolean matches(ClassIdentity identity, ClassContext context, MethodDescriptor method);

    public boolean matchAndRecord(ClassIdentity identity, ClassContext context, MethodDescriptor method) {
        boolean matched = matches(identity, context, method);
        report(matched, this, identity.getClassName());
        return matched;
    }


    /**
     * Subclasses must override equals and hashCode
     */
    @Override
    public abstract int hashCode();

    /**
     * Subclasses must override equals and hashCode
     */
    @Override
    public abstract boolean equals(Object obj);

    private static final String label = ""
        .intern();

    @Override
    protected String getDisplayName() {
        return label;
    }
}
