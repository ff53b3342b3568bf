package com.fenvetra.ee.agent.util;

/** Slots of long values, each marked occupied or free. */
class LongBitSet {
	final long[] slots;
	final boolean[] occupied;
	final long[] values;

	LongBitSet(int capacity) {
		slots = new long[capacity];
		occupied = new boolean[capacity];
		values = new long[capacity];
	}
}
