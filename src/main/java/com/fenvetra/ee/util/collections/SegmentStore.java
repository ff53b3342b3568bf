package com.fenvetra.ee.util.collections;

import java.util.ArrayList;

/** The element storage of a {@link Segment}. */
public class SegmentStore extends ArrayList<Object> {
    private static final long serialVersionUID = 1L;

    public SegmentStore(int capacity) {
        super(capacity);
    }
}
