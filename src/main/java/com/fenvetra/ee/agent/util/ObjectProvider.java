/*
 * Supplies a Poolable instance for the requested class.
 */
package com.fenvetra.ee.agent.util;

public interface ObjectProvider {
    Poolable provide(Class<Poolable> cls);
}
