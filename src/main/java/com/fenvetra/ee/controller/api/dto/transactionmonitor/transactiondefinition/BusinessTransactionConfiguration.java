/*
 * Builds default business transaction configurations in two kinds that differ only in the
 * background flag, which is false by default.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

/**
 * Default configuration of business transactions.
 */
public class BusinessTransactionConfiguration implements SingularitySerializable
{
    private static final long serialVersionUID = 1L;

    private boolean background;

    public boolean isBackground()
    {
        return background;
    }

    /**
     * Every call builds a new instance, so no two callers ever share the same default object.
     */
    public static BusinessTransactionConfiguration getDefaultValue()
    {
        return new BusinessTransactionConfiguration();
    }

    public static BusinessTransactionConfiguration getDefaultBackgroundValue()
    {
        // There is no setter for background, so the factory sets the private field directly on the
        // new object.
        BusinessTransactionConfiguration config = new BusinessTransactionConfiguration();
        config.background = true;
        return config;
    }
}
