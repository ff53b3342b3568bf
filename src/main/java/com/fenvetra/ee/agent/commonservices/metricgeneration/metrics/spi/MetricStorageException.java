/*
 * Final checked exception raised when an aggregator cannot be obtained for a metric definition, as
 * the registry lookup methods declare.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Thrown when an aggregator cannot be obtained for a metric definition.
 */
public final class MetricStorageException extends Exception {

	private static final long serialVersionUID = -2878538066184438845L;

	public MetricStorageException() {
		super();
	}

	public MetricStorageException(String message, Throwable cause) {
		super(message, cause);
	}

	public MetricStorageException(String message) {
		super(message);
	}

	/**
	 * Uses the cause's toString as the message, or an empty message when the cause is null,
	 * instead of leaving the message to Exception.
	 */
	public MetricStorageException(Throwable cause) {
		super(cause == null ? "" : cause.toString(), cause);
	}

}
