/*
 * A match rule for servlet entry points that carries only a mutable priority, which stays 0 until
 * it is set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * Matches servlet-style (URI based) entry points.
 */
public class ServletMatchRule implements IMatchPointRule
{
    private static final long serialVersionUID = 1L;

    private int priority;

    public ServletMatchRule()
    {
    }

    /**
     * Returned as stored; no range is enforced, so negative priorities are accepted.
     */
    public int getPriority()
    {
        return priority;
    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }
}
