/*
 * Supplies Poolable instances by class and accepts instances through register.
 */
package com.fenvetra.ee.agent.util;

public interface ObjectRegistry {
    Poolable provide(Class<Poolable> cls);

    void register(Poolable t);
}
