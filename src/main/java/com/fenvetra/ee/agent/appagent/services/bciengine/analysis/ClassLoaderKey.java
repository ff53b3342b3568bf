/*
 * Key that pairs a name with a class loader, holding the loader only weakly so the key does not
 * keep it reachable. The hash is fixed at construction from the name and the loader's hashCode, or
 * 0 for a null loader.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import java.lang.ref.WeakReference;

class ClassLoaderKey {
    private final String name;

    private final int hash;

    private final WeakReference<ClassLoader> loaderRef;

    ClassLoaderKey(String name,
                   ClassLoader loader) {
        this.name = name;
        this.loaderRef = new WeakReference<ClassLoader>(loader);
        this.hash = name.hashCode() ^ (loader != null ? loader.hashCode() : 0);
    }

    public int hashCode() {
        return hash;
    }

    public boolean equals(Object obj) {
        boolean eq = this == obj;

        if(!eq && obj instanceof ClassLoaderKey) {
            ClassLoaderKey cl = (ClassLoaderKey) obj;

            // A collected loader reads back as null, so two keys with equal names and hashes whose
            // loaders are both gone compare equal.
            return hash == cl.hash
                && name.equals(cl.name)
                && loaderRef.get() == cl.loaderRef.get();
        }

        return eq;
    }
}
