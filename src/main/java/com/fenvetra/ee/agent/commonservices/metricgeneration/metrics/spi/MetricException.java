/*
 * Checked exception for general metric-handling failures. The cause-only constructor uses the
 * cause's toString as its message, or an empty message when the cause is null.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Marks a problem occurring during metric handling.
 */
public class MetricException extends Exception {


    /**
     * Fixed value, so serialized forms stay compatible while the class shape holds.
     */
    private static final long serialVersionUID = -7992206258336828142L;

	public MetricException() {
	}

	public MetricException(String message) {
		super(message);
	}
	
	public MetricException(Throwable cause) {
		super(cause == null ? "" : cause.toString(), cause);
	}

	public MetricException(String message, Throwable cause) {
		super(message, cause);
	}

}
