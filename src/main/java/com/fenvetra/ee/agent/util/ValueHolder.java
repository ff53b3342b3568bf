package com.fenvetra.ee.agent.util;

/** A per-thread value, as a ThreadLocal holds it. */
public interface ValueHolder<T> {
	T get();
	void set(T value);
	void remove();
}
