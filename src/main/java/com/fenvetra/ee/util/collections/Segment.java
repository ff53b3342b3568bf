package com.fenvetra.ee.util.collections;

/** A pooled, reusable segment of elements over its store. */
public class Segment {
    private final SegmentStore store;

    public Segment(SegmentStore store) {
        this.store = store;
    }

    public SegmentStore getStore() {
        return store;
    }

    /** Empties the segment so the pool can hand it out again. */
    public void clear() {
        store.clear();
    }
}
