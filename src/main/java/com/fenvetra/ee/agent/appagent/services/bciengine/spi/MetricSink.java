/*
 * Callback interface through which the engine reports its counters and timings as metrics. Each
 * method takes one value: an int for counts of classes, methods, lookups and failures, or a long
 * for times.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Receives the engine's counts and times as metrics. */
public interface MetricSink {
    void recordClassLoads(int count);
    void recordClassTransforms(int count);
    void recordMethodTransforms(int count);
    /**
     * Times arrive as plain long values; this interface fixes no unit, so the caller and the
     * implementation must agree on one.
     */
    void recordTransformTime(long time);
    void recordNonTransformTime(long time);
    void recordClassRetransforms(int count);
    void recordValidationFailures(int count);
    void recordTransformationTimeouts(int count);
    void recordBootstrapClassLookups(int count);
    void recordBootstrapClassLoadMisses(int count);
    void recordBootstrapClassRefreshes(int count);
    void recordBootstrapClassLoads(int count);
    void recordFailedRetransformRequests(int count);
    void recordAbandonedBcis(int count);
    void recordBackgroundTransformations(int count);
    void recordBackgroundTransformationTime(long time);
    void recordMetaDataObjectsCreated(int count);
    void recordMetaDataCreationTime(long time);
    void recordMetaDataPurgeOperations(int count);
    void recordMetaDataPurgeTime(long time);
    void recordClassFileReads(int count);
    void recordClassFileReadTime(long time);
}
