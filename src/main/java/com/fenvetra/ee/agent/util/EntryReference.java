package com.fenvetra.ee.agent.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Queue;

/** A weak registration of a {@link BoundsState}, remembering the queue that holds it. */
class EntryReference extends WeakReference<BoundsState> {
	private final Queue<EntryReference> siblings;

	EntryReference(BoundsState state, Queue<EntryReference> siblings, ReferenceQueue<BoundsState> refQueue) {
		super(state, refQueue);
		this.siblings = siblings;
	}

	Queue<EntryReference> getSiblings() {
		return siblings;
	}
}
