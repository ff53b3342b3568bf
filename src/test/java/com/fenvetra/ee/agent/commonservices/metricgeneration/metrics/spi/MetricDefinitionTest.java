package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import org.junit.Test;

public class MetricDefinitionTest {
    @Test(expected = IllegalArgumentException.class)
    public void definitionWithoutNameIsRejected() {
        new MetricDefinition(null, null, null, null, null);
    }

    @Test(expected = IllegalArgumentException.class)
    public void definitionWithoutAggregatorTypeIsRejected() {
        new MetricDefinition("calls", null, null, null, null);
    }
}
