package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.Segment;

import java.util.ArrayList;
import java.util.List;

/** The per-thread list of pooled segments of {@link CollectionPool}. */
class ListThreadLocal extends ThreadLocalRegistry<List<Segment>> {
	@Override
	protected List<Segment> initialValue() {
		return new ArrayList<Segment>(CollectionPool.POOL_SIZE);
	}
}
