/*
 * Supplies the clock adjustment that EventFlushTask reads once per run.
 */
package com.fenvetra.ee.agent.commonservices;

public interface TimeSource {

    long toAdjustedTime(long aCurrentTimeMillis);

    boolean isSynchronized();

    TimeAdjustment getAdjustment();

}
