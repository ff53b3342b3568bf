package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorRegistry;

/** Counts what the engine loads and transforms, and the time it takes. */
public interface StatsCollector {
    void incrementNumClassesTransformed(int count);
    void incrementNumMethodsTransformed(int count);
    void incrementNumClassesLoaded(int count);
    void incrementNumClassesRetransformed(int count);
    void incrementNumValidationFailures(int count);
    void incrementNumTimedOutTransformations(int count);
    void incrementTransformationTime(long time);
    void incrementNonTransformationTime(long time);
    void incrementBackgroundTransformationTime(long time);
    void incrementTimeToCreateMetaData(long time);
    void incrementTimeToPurgeMetaData(long time);
    void incrementTimeToReadClassFiles(long time);

    /** Keeps the methods the transformer rewrote in a class (while detail collection is on). */
    void defineModifiedClassAndMethods(String className, InterceptorRegistry registry);
}
