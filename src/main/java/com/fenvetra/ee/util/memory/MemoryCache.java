package com.fenvetra.ee.util.memory;

import com.fenvetra.ee.util.logging.Logger2;

import java.util.ArrayList;
import java.util.List;

/** Slots of weakly referenced objects whose classes the filter lets through for memory tracking. */
class MemoryCache {
    private final ClassFilter filter;
    private final List<CacheEntry> slots = new ArrayList<CacheEntry>();

    MemoryCache(Logger2 logger) {
        this.filter = new ClassFilter(logger);
    }

    /** @return the new slot, or null when the object's class is not tracked. */
    synchronized CacheEntry track(Object o, String label) {
        if (o == null || !filter.shouldTrack(o.getClass())) {
            return null;
        }
        CacheEntry e = new CacheEntry(this, o, slots.size(), label);
        slots.add(e);
        return e;
    }
}
