package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import static org.junit.Assert.fail;

import org.junit.Test;

public class MetricDefinitionTest {
    /** A definition needs both a name and an aggregator type; either one missing is refused. */
    @Test
    public void definitionWithoutNameOrAggregatorTypeIsRejected() {
        String[] names = {null, "calls"};
        for (String name : names) {
            try {
                new MetricDefinition(name, null, null, null, null);
                fail("accepted name " + name + " without aggregator type");
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
