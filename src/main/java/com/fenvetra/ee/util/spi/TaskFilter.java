/*
 * Declares one check that decides whether a given ManagedResource is accepted.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

public interface TaskFilter {
    boolean accepts(ManagedResource resource);
}
