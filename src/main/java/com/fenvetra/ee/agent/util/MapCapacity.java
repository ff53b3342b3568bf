/*
 * Static sizing helpers for power-of-two hash tables that keep capacities between MIN_CAPACITY and
 * MAX_CAPACITY and fail when doubling overflows an int.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.IntBits;

final class MapCapacity {
	static final int MAX_CAPACITY = 1 << 30;
	static final int MIN_CAPACITY = 4;
	static final int DEFAULT_CAPACITY = 16;
	static final float DEFAULT_LOAD_FACTOR = 0.75F;
	private static final String MESSAGES[] = { decode(""), decode("") };
	static final int SIZES[] = (new SizeTableFactory(null)).call();
	
	static int capacityFor(int size) {
		// Sizes above 2^30 clamp to MAX_CAPACITY, and small sizes never go below 4.
		return size <= MAX_CAPACITY ? Math.max(MIN_CAPACITY, BitCounts.nextPowerOfTwo(size))
			: MAX_CAPACITY;
	}

	static int doubleCapacity(int size) {
		// Expects a positive power of two
		assert size > 0 && IntBits.bitCount(size) == 1 : MESSAGES[1];
		// Worked values: 1 is raised to 2 and doubled to 4; 2^30 doubles to 2^31, which wraps
		// negative in an int and throws.
		if (size < 2)
			size = 2;
		size <<= 1;
		if (size < 0)
			throw new RuntimeException(MESSAGES[0]);
		else
			return size;
	}
	
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int idx = 0, length = chars.length; idx < length; idx++) {
			int mask;
			switch (idx % 5) {
				default:
				mask = 0x3b;
				break;

				case 0:
				mask = 0x74;
				break;

				case 1:
				mask = 0x35;
				break;

				case 2:
				mask = 0x36;
				break;

				case 3:
				mask = 0x04;
				break;
			}
			chars[idx] = (char)(chars[idx] ^ mask);
		}

		return (new String(chars)).intern();
	}
}
