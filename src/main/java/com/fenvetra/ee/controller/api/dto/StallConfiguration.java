/*
 * Supplies stall-detection configuration objects, with the static factory building a new instance
 * on every call.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Configuration of stalled request detection.
 */
public class StallConfiguration implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    public static StallConfiguration getDefaultStallConfiguration()
    {
        return new StallConfiguration();
    }
}
