package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

/**
 * Marks a problem occurring while creating an aggregator for a metric definition.
 */
public class MetricDefinitionException extends Exception {

	public MetricDefinitionException() {
	}

	public MetricDefinitionException(String message) {
		super(message);
	}

	public MetricDefinitionException(Throwable cause) {
		super(cause);
	}

	public MetricDefinitionException(String message, Throwable cause) {
		super(message, cause);
	}

}
