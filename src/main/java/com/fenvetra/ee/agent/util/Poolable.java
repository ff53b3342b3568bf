package com.fenvetra.ee.agent.util;

/** An object kept in an {@link ObjectRegistry} for reuse. */
public interface Poolable {
	/** Called when the object is handed out. */
	void activate();

	/** Called when the object is given back. */
	void passivate();

	/** @return whether the object may be pooled when given back */
	boolean isReusable();
}
