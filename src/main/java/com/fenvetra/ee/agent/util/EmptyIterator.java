/*
 * Iterator over nothing: hasNext always returns false, and next always throws
 * EmptySelectionException, which is a NoSuchElementException. The constructor argument is ignored.
 */
package com.fenvetra.ee.agent.util;

import java.util.Iterator;

/** An iterator over nothing. */
@SuppressWarnings("rawtypes")
final class EmptyIterator implements Iterator {
	EmptyIterator(Object unused) {
	}

	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new EmptySelectionException();
	}
}
