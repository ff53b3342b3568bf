package com.fenvetra.ee.agent.util;

/** A failure while evaluating a {@link PropertyTemplate}; tells whether the template had failed before. */
public class WrappedException extends Exception {
	private static final long serialVersionUID = 1L;
	boolean repeated;

	public WrappedException(Throwable cause) {
		super(cause);
	}

	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}
}
