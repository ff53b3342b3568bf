/*
 * Gives each record method an empty body, so callers can report counts and times without a null
 * check while nothing is stored, summed or forwarded.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MetricSink;

/** The metric sink while engine metrics are off: it drops every value. */
class NoOpMetricSink implements MetricSink {
    /**
     * Count methods take an int, and time methods take a long; each value is discarded on arrival.
     */
    public void recordClassLoads(int count) { }
    public void recordClassTransforms(int count) { }
    public void recordMethodTransforms(int count) { }
    /**
     * The long times are dropped unread, so their unit never matters here, and there is no state
     * to reset between calls.
     */
    public void recordTransformTime(long time) { }
    public void recordNonTransformTime(long time) { }
    public void recordClassRetransforms(int count) { }
    public void recordValidationFailures(int count) { }
    public void recordTransformationTimeouts(int count) { }
    public void recordBootstrapClassLookups(int count) { }
    public void recordBootstrapClassLoadMisses(int count) { }
    public void recordBootstrapClassRefreshes(int count) { }
    public void recordBootstrapClassLoads(int count) { }
    public void recordFailedRetransformRequests(int count) { }
    public void recordAbandonedBcis(int count) { }
    public void recordBackgroundTransformations(int count) { }
    public void recordBackgroundTransformationTime(long time) { }
    /**
     * The metadata, purge and class-file-read figures are discarded in the same way as the
     * transform figures above.
     */
    public void recordMetaDataObjectsCreated(int count) { }
    public void recordMetaDataCreationTime(long time) { }
    public void recordMetaDataPurgeOperations(int count) { }
    public void recordMetaDataPurgeTime(long time) { }
    public void recordClassFileReads(int count) { }
    public void recordClassFileReadTime(long time) { }
}
