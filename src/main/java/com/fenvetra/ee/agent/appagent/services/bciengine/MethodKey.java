/*
 * Identifies a method by name plus descriptor for use as a hash key, and collects instruction
 * index ranges and string tags for that method. Equality and hash depend only on name and
 * descriptor, so adding ranges or tags never moves a key inside a hash collection.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MethodKey {

	private final String name;
	private final String descriptor;
	private final int hash;

	final InterceptorRegistry owner;
	private final List<int[]> instructionRanges;
	private final Set<String> tags;

	MethodKey(InterceptorRegistry owner, String name, String descriptor) {
		this.owner = owner;
		this.name = name;
		this.descriptor = descriptor;
		// The hash is precomputed once; a null name or descriptor throws NullPointerException
		// here.
		this.hash = name.hashCode() ^ descriptor.hashCode();
		this.instructionRanges = new ArrayList<int[]>();
		this.tags = new HashSet<String>();
	}

	@Override
	public int hashCode() {
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		boolean result = this == obj;

		if (!result && obj instanceof MethodKey) {
			MethodKey mk = (MethodKey) obj;
			// The cached hash is compared first as a cheap reject before the string comparisons.
			result = hash == mk.hash && name.equals(mk.name) && descriptor.equals(mk.descriptor);
		}

		return result;
	}

	void addRange(int start, int end) {
		// Bounds are stored without checks; containsIndex treats both ends as inclusive, so [3,7]
		// contains 3 and 7 but not 8, and a range whose start exceeds its end matches nothing.
		this.instructionRanges.add(new int[] { start, end });
	}

	/**
	 * @return whether the instruction index lies within any of the stored ranges (inclusive)
	 */
	boolean containsIndex(int index) {
		boolean result = false;

		for (int[] range : instructionRanges) {
			if (index >= range[0] && index <= range[1]) {
				result = true;
				break;
			}
		}

		return result;
	}

	void addTag(String tag) {
		this.tags.add(tag);
	}

	String[] getTags() {
		// Returns a new array in HashSet iteration order; duplicate tags were already collapsed
		// when they were added.
		return tags.toArray(new String[tags.size()]);
	}

    static String getName(MethodKey methodKey) {
        return methodKey.name;
    }

    static String getDescriptor(MethodKey methodKey) {
        return methodKey.descriptor;
    }

}
