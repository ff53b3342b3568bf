package com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation;

import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregationException;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorRegistry;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricAggregatorType;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricDefinition;
import com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi.MetricDefinitionException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one aggregated metric per metric definition, made from the definition's aggregator type on first use. */
public class DefaultMetricAggregatorRegistry implements MetricAggregatorRegistry {
    private final Map<MetricDefinition, AggregatedMetric> metrics = new ConcurrentHashMap<>();

    public AggregatedMetric getAggregator(MetricDefinition metric) throws MetricAggregationException {
        AggregatedMetric found = find(metric);
        if (found != null) return found;
        try {
            return register(metric, create(metric));
        } catch (MetricDefinitionException e) {
            throw new MetricAggregationException(e);
        }
    }

    /** Definitions are told apart by name or id, so the list of all definitions is not needed to find the metric. */
    public AggregatedMetric getAggregatorFor(MetricDefinition metric, MetricDefinition[] allMetricDefinitions)
            throws MetricAggregationException {
        return getAggregator(metric);
    }

    /** A new aggregated metric of that type, or null for a type this registry cannot aggregate. */
    public AggregatedMetric createAggregator(MetricAggregatorType type) {
        return type == MetricAggregatorType.SUM ? new SumAggregatedMetric() : null;
    }

    /** Registers the metric unless one is already registered for the definition; returns the one in use. */
    public AggregatedMetric register(MetricDefinition metric, AggregatedMetric aggregatedMetric) {
        AggregatedMetric previous = metrics.putIfAbsent(metric, aggregatedMetric);
        return previous != null ? previous : aggregatedMetric;
    }

    public void unregister(MetricDefinition metric) {
        metrics.remove(metric);
    }

    public void release(AggregatedMetric aggregate) {
        metrics.values().remove(aggregate);
    }

    /** Puts the new metric in place of the definition's current one, which is returned. */
    public AggregatedMetric replace(MetricDefinition def, AggregatedMetric newAggregatedMetric) {
        return metrics.put(def, newAggregatedMetric);
    }

    public AggregatedMetric find(MetricDefinition metric) {
        return metrics.get(metric);
    }

    public AggregatedMetric create(MetricDefinition def) throws MetricDefinitionException {
        AggregatedMetric created = createAggregator(def.getAggregatorType());
        if (created == null) throw new MetricDefinitionException(def.getName());
        created.setId(def.getId());
        return created;
    }

    public void clear() {
        metrics.clear();
    }

    public MetricDefinition[] getAllDefinitions() {
        return metrics.keySet().toArray(new MetricDefinition[0]);
    }
}
