/*
 * Zero-size set on AbstractSet: add throws UnsupportedOperationException from AbstractCollection,
 * and iteration uses the shared iterator from EmptyCollections. The constructor argument is
 * ignored.
 */
package com.fenvetra.ee.agent.util;

import java.util.AbstractSet;
import java.util.Iterator;

/** An immutable empty set. */
@SuppressWarnings("rawtypes")
final class EmptySet extends AbstractSet {
	EmptySet(Object unused) {
	}

	@Override
	public Iterator iterator() {
		return EmptyCollections.emptyIteratorInstance();
	}

	@Override
	public int size() {
		return 0;
	}
}
