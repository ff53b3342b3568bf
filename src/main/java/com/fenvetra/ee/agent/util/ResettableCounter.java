package com.fenvetra.ee.agent.util;

import java.util.concurrent.atomic.AtomicInteger;

/** A counter that a {@link ResetTask} sets back to zero, telling its listener. */
class ResettableCounter {
	/** Told when the counter was reset. */
	interface Listener {
		void onReset();
	}

	private final AtomicInteger counter = new AtomicInteger();
	private final Listener listener;

	ResettableCounter(Listener listener) {
		this.listener = listener;
	}

	static AtomicInteger counter(ResettableCounter rc) {
		return rc.counter;
	}

	static Listener listener(ResettableCounter rc) {
		return rc.listener;
	}
}
