/*
 * A match rule for web service entry points that carries only a mutable priority, which stays 0
 * until it is set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

/**
 * Matches web service entry points.
 */
public class WebServiceMatchRule implements IMatchPointRule
{
    private static final long serialVersionUID = 1L;

    private int priority;

    public WebServiceMatchRule()
    {
    }

    /**
     * Returned unchanged; the setter accepts any int, negative values included.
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
