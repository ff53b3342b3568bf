package com.fenvetra.ee.agent.util;

/** A long value and its slot index. */
final class IndexedLong {
	int index;
	long value;
}
