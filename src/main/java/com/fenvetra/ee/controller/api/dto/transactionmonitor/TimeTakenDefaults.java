package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Start values of running time-taken minimum and maximum.
 */
public class TimeTakenDefaults
{
    /** Lower than any time taken, so the first one becomes the maximum. */
    public static int initialMax()
    {
        return Integer.MIN_VALUE;
    }

    /** Higher than any time taken, so the first one becomes the minimum. */
    public static int initialMin()
    {
        return Integer.MAX_VALUE;
    }
}
