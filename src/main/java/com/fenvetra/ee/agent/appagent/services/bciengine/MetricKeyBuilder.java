package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricDefinition;

/** Builds the metric definition of one engine counter, named after the counter. */
class MetricKeyBuilder {
    private final BCIEngineCounterKey.Type type;

    MetricKeyBuilder(BCIEngineCounterKey.Type type) {
        this.type = type;
    }

    MetricDefinition build() {
        return new MetricDefinition(type.name(), MetricAggregatorType.SUM, null, null, null);
    }
}
