/*
 * Identifies a class member by name and descriptor. Equality and hashing use only these two, so
 * the owner does not affect set or map membership.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.util.string.StringUtils;

class ClassElement
{
    final AnnotatedClassNode owner;

    private final String name;
    private final String descriptor;
    private final int hash;

    ClassElement(AnnotatedClassNode owner, String name, String descriptor) {
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
        // Computed once here, so name and descriptor must not be null. Because XOR is symmetric,
        // swapping name and descriptor gives the same hash, but equals still tells the two apart.
        this.hash = name.hashCode() ^ descriptor.hashCode();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        boolean retval = this == o;
        if (!retval && o instanceof ClassElement) {
            ClassElement c = (ClassElement) o;
            // The cached hashes are compared first, as a cheap rejection before the string
            // comparisons.
            retval = (hash == c.hash) && StringUtils.equalsNullSafe(name, c.name) && StringUtils.equalsNullSafe(descriptor, c.descriptor);
        }

        return retval;
    }

    String getName()
    {
        return name;
    }

    String getDescriptor()
    {
        return descriptor;
    }
}
