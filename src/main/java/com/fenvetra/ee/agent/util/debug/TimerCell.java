package com.fenvetra.ee.agent.util.debug;

/**
 * Mutable holder for a long value.
 */
public class TimerCell {
    public long value;
}
