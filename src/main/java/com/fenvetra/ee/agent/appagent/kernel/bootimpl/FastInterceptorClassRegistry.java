/*
 * Maps fast-interceptor ids to instances, one array slot per id. bindFastInterceptorInstance
 * stores each interceptor at the id it reports, growing the array when needed, and lookups read
 * one slot or scan all slots by class. Binding is synchronized while readers take no lock; they
 * read the volatile array reference once and work on that snapshot. lookupId reaches the instance
 * registered with FastInterceptorClassRegistryBoot, so it answers only when that instance is of
 * this class.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import java.util.concurrent.atomic.AtomicReferenceArray;

/** Fast interceptor instances by the id each one reports (getInterceptorId). */
public class FastInterceptorClassRegistry implements IFastInterceptorClassRegistry {
    /** The fixed ids; ids above IgnoreReentrantCheckOnBeginMarker get the re-entry check on begin. */
    public enum Id {
        BCIEngineInitInterceptor, MemoryTrackerInterceptor, IgnoreReentrantCheckOnBeginMarker
    }

    /**
     * Starts with 64 slots; replaced by a larger copy, never shrunk, when an id beyond its length
     * is bound.
     */
    private volatile AtomicReferenceArray<IFastMethodInterceptor> instances = new AtomicReferenceArray<>(64);

    public boolean shouldNotDispatchFMID(int fmiId) {
        return getFastInterceptorInstance(fmiId) == null;
    }

    public IFastMethodInterceptor getFastInterceptorInstance(int fmiId) {
        AtomicReferenceArray<IFastMethodInterceptor> all = instances;
        // Negative or out-of-range ids give null, which shouldNotDispatchFMID reads as do not
        // dispatch.
        return fmiId >= 0 && fmiId < all.length() ? all.get(fmiId) : null;
    }

    public String getInterceptorName(Class<?> clazz) {
        AtomicReferenceArray<IFastMethodInterceptor> all = instances;
        for (int i = 0; i < all.length(); i++) {
            IFastMethodInterceptor f = all.get(i);
            // Compares exact classes, so a subclass of clazz does not match; the name returned is
            // that of clazz itself.
            if (f != null && f.getClass() == clazz) return clazz.getName();
        }
        return null;
    }

    /**
     * A second binding under the same id replaces the first. A negative id is not checked, and
     * AtomicReferenceArray.set throws for it.
     */
    public synchronized int bindFastInterceptorInstance(IFastMethodInterceptor interceptor) {
        int id = interceptor.getInterceptorId();
        AtomicReferenceArray<IFastMethodInterceptor> all = instances;
        if (id >= all.length()) {
            // Grows to at least double: binding id 70 with 64 slots gives 128 slots, while id 200
            // gives 201.
            AtomicReferenceArray<IFastMethodInterceptor> grown = new AtomicReferenceArray<>(Math.max(id + 1, all.length() * 2));
            for (int i = 0; i < all.length(); i++) grown.set(i, all.get(i));
            // The slots are copied before the new array is published, so a reader sees either the
            // old array or a complete copy; both the field and the local switch to it so the set
            // below lands in the new array.
            instances = all = grown;
        }
        all.set(id, interceptor);
        return id;
    }

    /** @return the id the registered registry bound the fast interceptor of that class under, or -1. */
    public static int lookupId(String className) {
        Object registry = com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot.getRegisteredImplementation();
        if (registry instanceof FastInterceptorClassRegistry) {
            AtomicReferenceArray<IFastMethodInterceptor> all = ((FastInterceptorClassRegistry) registry).instances;
            for (int i = 0; i < all.length(); i++) {
                IFastMethodInterceptor f = all.get(i);
                // Returns the first slot holding an instance of that class name, scanning up from
                // id 0.
                if (f != null && f.getClass().getName().equals(className)) return i;
            }
        }
        return -1;
    }

    public Class<?> getFastClass(String className) {
        AtomicReferenceArray<IFastMethodInterceptor> all = instances;
        for (int i = 0; i < all.length(); i++) {
            IFastMethodInterceptor f = all.get(i);
            if (f != null && f.getClass().getName().equals(className)) return f.getClass();
        }
        return null;
    }
}
