package com.fenvetra.ee.agent.util.reflect;

import java.util.Arrays;

/** A list of parameter types, compared by value; holds its own copy of the list. */
final class MethodSignature {
	final Class<?>[] paramTypes;

	MethodSignature(Class<?>[] paramTypes) {
		this.paramTypes = paramTypes.clone();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof MethodSignature && Arrays.equals(paramTypes, ((MethodSignature) o).paramTypes);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(paramTypes);
	}
}
