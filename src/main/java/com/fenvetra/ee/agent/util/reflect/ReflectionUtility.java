package com.fenvetra.ee.agent.util.reflect;

/** Kinds used by reflective lookups. */
final class ReflectionUtility {
	/** Which annotations of a class to load. */
	enum AnnotationType {
		ALL_ANNOTATIONS, DECLARED_ANNOTATIONS
	}

	private ReflectionUtility() {
	}
}
