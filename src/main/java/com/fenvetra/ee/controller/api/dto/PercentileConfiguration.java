/*
 * Percentile configuration with no fields of its own; its default factory returns a new instance
 * on each call.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Configuration of response time percentiles.
 */
public class PercentileConfiguration implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    public static PercentileConfiguration getDefaultPercentileConfiguration()
    {
        return new PercentileConfiguration();
    }
}
