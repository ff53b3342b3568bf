/*
 * Accepts a transaction name only when it is non-null and has at least one character left after
 * trimming, so "  " fails.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Checks transaction names.
 */
public class TransactionNameValidator
{
    public static boolean isValid(String name)
    {
        return name != null && name.trim().length() > 0;
    }
}
