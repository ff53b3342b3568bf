package com.fenvetra.ee.agent.util.reflect;

/** Argument lists shared by reflective calls. */
public class ReflectionBase {
	public static final Class<?>[] NO_ARG_TYPES = new Class<?>[0];
	public static final Object[] NO_ARGS = new Object[0];
	public static final Class<?>[] INT_ARG_TYPES = { int.class };
}
