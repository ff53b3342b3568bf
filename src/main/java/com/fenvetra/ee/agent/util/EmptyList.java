/*
 * Zero-size read-only list: AbstractList's add, set and remove throw
 * UnsupportedOperationException, and get throws IndexOutOfBoundsException naming the index. The
 * constructor argument is ignored.
 */
package com.fenvetra.ee.agent.util;

import java.util.AbstractList;

/** An immutable empty list. */
@SuppressWarnings("rawtypes")
final class EmptyList extends AbstractList {
	EmptyList(Object unused) {
	}

	@Override
	public Object get(int index) {
		throw new IndexOutOfBoundsException(Integer.toString(index));
	}

	@Override
	public int size() {
		return 0;
	}
}
