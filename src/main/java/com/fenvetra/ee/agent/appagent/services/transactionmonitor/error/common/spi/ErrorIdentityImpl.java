/*
 * Serves as a value key for errors: two identities are equal only when built from definitions of
 * the exact same runtime class (a subclass does not match) and equal type strings, with null
 * matching null. hashCode uses the same two fields, so it agrees with equals.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi;

import java.util.Objects;

/** Identifies an error by the kind of its definition and its type key. */
class ErrorIdentityImpl implements ErrorIdentity {
    private final Class<?> definitionClass;
    private final String type;

    ErrorIdentityImpl(AbstractErrorDefinition definition, String type) {
        this.definitionClass = definition.getClass();
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ErrorIdentityImpl && ((ErrorIdentityImpl) o).definitionClass == definitionClass
                && Objects.equals(((ErrorIdentityImpl) o).type, type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(definitionClass, type);
    }
}
