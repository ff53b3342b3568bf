package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Kind of entry point starting a business transaction.
 */
public enum TransactionEntryPointType
{
}
