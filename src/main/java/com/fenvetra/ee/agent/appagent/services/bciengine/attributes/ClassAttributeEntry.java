/*
 * Base for class attribute records. Equality and hash come from the kind plus the value array, so
 * entries of the same kind with equal values compare equal whatever their subclass, and sets of
 * them drop duplicates.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

import java.util.Arrays;

/** A class-level attribute: its kind and the values that identify it. */
public abstract class ClassAttributeEntry {
    private final ClassAttribute$AttributeType type;
    private final Object[] values;

    protected ClassAttributeEntry(ClassAttribute$AttributeType type, Object... values) {
        this.type = type;
        this.values = values;
    }

    public ClassAttribute$AttributeType getType() {
        return type;
    }

    public boolean equals(Object o) {
        return o instanceof ClassAttributeEntry && type == ((ClassAttributeEntry) o).type
                && Arrays.equals(values, ((ClassAttributeEntry) o).values);
    }

    public int hashCode() {
        return type.hashCode() * 31 + Arrays.hashCode(values);
    }
}
