package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Kind of business transaction.
 */
public enum BusinessTransactionType
{
}
