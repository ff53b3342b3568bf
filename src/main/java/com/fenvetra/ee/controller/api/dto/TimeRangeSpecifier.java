/*
 * A mutable bean carrying a duration in minutes, which starts at 0; the setter accepts any int
 * without checking it.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A time range of metric data.
 */
public class TimeRangeSpecifier implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private int durationInMinutes;

    public int getDurationInMinutes()
    {
        return durationInMinutes;
    }

    public void setDurationInMinutes(int durationInMinutes)
    {
        this.durationInMinutes = durationInMinutes;
    }
}
