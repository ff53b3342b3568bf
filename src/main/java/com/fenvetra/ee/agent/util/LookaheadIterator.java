/*
 * Subclasses produce elements in computeNext, which hasNext calls lazily and whose result is
 * buffered until next returns it. Calling finish inside computeNext ends iteration for good. next
 * throws when nothing remains, and remove is unsupported.
 */
package com.fenvetra.ee.agent.util;

import java.util.Iterator;

/**
 * Iterator that computes the next element on demand and buffers it until it is returned.
 */
abstract class LookaheadIterator<E> implements Iterator<E> {

	private static final int STATE_UNKNOWN = 0;

	private static final int STATE_READY = 1;

	private static final int STATE_DONE = 2;

	private int state = STATE_UNKNOWN;

	private E nextValue;

	public boolean hasNext() {
		if (state == STATE_UNKNOWN) {
			// READY is set before computeNext so that a finish call made inside it overrides the
			// state to DONE.
			state = STATE_READY;
			nextValue = computeNext();
		}
		return state == STATE_READY;
	}

	public E next() {
		if (!hasNext()) {
			throw new EmptySelectionException();
		}
		state = STATE_UNKNOWN;
		return nextValue;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}

	protected abstract E computeNext();

	protected final void finish() {
		state = STATE_DONE;
	}

}
