package com.fenvetra.ee.agent.util.reflect;

/** Parameter type lists of reflective calls. */
public final class ReflectionTypes {
	public static final Class<?>[] THREAD_ARGS = { Thread.class };
	public static final Class<?>[] THREAD_LOCAL_ARGS = { ThreadLocal.class };

	private ReflectionTypes() {
	}
}
