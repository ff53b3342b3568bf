package com.fenvetra.ee.agent.util.reflect;

/** Collects the outcome of a reflective path lookup: success, or the reason it failed. */
public class ReflectionErrorHandler {
	private boolean successful = true;
	private String errorMessage;

	public boolean isSuccessful() {
		return successful;
	}

	public void setSuccessful(boolean successful) {
		this.successful = successful;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
