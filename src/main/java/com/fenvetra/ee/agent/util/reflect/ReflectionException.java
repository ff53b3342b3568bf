/*
 * Reports a failed reflective access and carries a silent flag; only the message-and-flag
 * constructor can set it, and every other constructor leaves it false.
 */
package com.fenvetra.ee.agent.util.reflect;

/** A failed reflective access; a silent one need not be logged. */
public class ReflectionException extends Exception {
	private static final long serialVersionUID = 1L;
	private final boolean silent;

	public ReflectionException(String message) {
		this(message, false);
	}

	public ReflectionException(String message, boolean silent) {
		super(message);
		this.silent = silent;
	}

	public ReflectionException(String message, Throwable cause) {
		super(message, cause);
		this.silent = false;
	}

	public ReflectionException(Throwable cause) {
		super(cause);
		this.silent = false;
	}

	public boolean isSilent() {
		return silent;
	}
}
