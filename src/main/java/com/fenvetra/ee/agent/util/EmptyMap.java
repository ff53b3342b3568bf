/*
 * Map on AbstractMap, whose size and lookups all derive from the shared set supplied by
 * EmptyCollections; put throws UnsupportedOperationException. The constructor argument is ignored.
 */
package com.fenvetra.ee.agent.util;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/** An immutable empty map. */
@SuppressWarnings("rawtypes")
final class EmptyMap extends AbstractMap {
	EmptyMap(Object unused) {
	}

	@Override
	public Set<Map.Entry> entrySet() {
		return EmptyCollections.emptySetInstance();
	}
}
