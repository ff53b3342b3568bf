package com.fenvetra.ee.agent.util;

/** Per-key counts of a {@link LogFileScanner}: whether the last match was a start, and the number of matches. */
class CounterEntry {
	final LogFileScanner owner;
	boolean dirty;
	int count;

	CounterEntry(LogFileScanner owner) {
		this.owner = owner;
	}
}
