/*
 * Contract for a registry that ties metric definitions to aggregated metrics. Callers look up,
 * create, register, replace, unregister, find and release aggregators, and can list every
 * registered definition.
 */
package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.agent.commonservices.metricgeneration.aggregation.AggregatedMetric;

public interface MetricAggregatorRegistry {
    /**
     * Both lookup methods declare storage and aggregation failures as checked exceptions, so each
     * caller must handle both.
     */
    public AggregatedMetric getAggregator(MetricDefinition metric)
            throws MetricStorageException, MetricAggregationException;
    /**
     * Takes the whole set of definitions as well as the one being resolved.
     */
    public AggregatedMetric getAggregatorFor(MetricDefinition metric, MetricDefinition[] allMetricDefinitions)
            throws MetricStorageException, MetricAggregationException;
    public AggregatedMetric createAggregator(MetricAggregatorType type);
    public AggregatedMetric register(MetricDefinition metric, AggregatedMetric aggregatedMetric);
    public void unregister(MetricDefinition metric);
    public void release(AggregatedMetric aggregate);
    public AggregatedMetric replace(MetricDefinition def, AggregatedMetric newAggregatedMetric);
    public AggregatedMetric find(MetricDefinition metric);
    /**
     * Unlike createAggregator, this takes a definition and can fail with
     * MetricDefinitionException.
     */
    public AggregatedMetric create(MetricDefinition def) throws MetricDefinitionException;
    public void clear();
    public MetricDefinition[] getAllDefinitions();
}
