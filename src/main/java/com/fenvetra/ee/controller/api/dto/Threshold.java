/*
 * Holds a warning and a critical limit that are set once through the constructor and then only
 * asked whether each is switched on.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * A warning and a critical threshold; a threshold of 0 or less is disabled.
 */
public class Threshold implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private int warningThreshold;
    private int criticalThreshold;

    public Threshold()
    {
    }

    public Threshold(int warningThreshold, int criticalThreshold)
    {
        this.warningThreshold = warningThreshold;
        this.criticalThreshold = criticalThreshold;
    }

    /**
     * Zero and every negative number count as disabled, and zero is what the no-argument
     * constructor leaves behind.
     */
    public boolean isWarningThresholdEnabled()
    {
        return warningThreshold > 0;
    }

    public boolean isCriticalThresholdEnabled()
    {
        return criticalThreshold > 0;
    }

    /**
     * Prints the warning limit, then the critical one, so new Threshold(5, 10) prints "5/10".
     */
    @Override
    public String toString()
    {
        return warningThreshold + "/" + criticalThreshold;
    }
}
