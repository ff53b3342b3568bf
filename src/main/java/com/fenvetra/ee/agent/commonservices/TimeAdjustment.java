/*
 * Mutable clock offset read by EventFlushTask: its size, its direction and whether event
 * timestamps get it.
 */
package com.fenvetra.ee.agent.commonservices;

public class TimeAdjustment {
    public boolean applyOffset;
    public long offsetMillis;
    public boolean forward;
}
