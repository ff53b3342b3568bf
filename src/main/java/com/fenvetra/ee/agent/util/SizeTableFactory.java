package com.fenvetra.ee.agent.util;

/** Builds the table of map capacities: the powers of two from the minimum to the maximum capacity. */
class SizeTableFactory {
	SizeTableFactory(Object unused) {
	}

	int[] call() {
		int n = Integer.numberOfTrailingZeros(MapCapacity.MAX_CAPACITY) - Integer.numberOfTrailingZeros(MapCapacity.MIN_CAPACITY) + 1;
		int[] sizes = new int[n];
		for (int i = 0; i < n; i++)
			sizes[i] = MapCapacity.MIN_CAPACITY << i;
		return sizes;
	}
}
