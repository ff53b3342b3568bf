package com.fenvetra.ee.controller.api.dto.transactionmonitor;

/**
 * Kind of exit call leaving the process.
 */
public enum TransactionExitPointType
{
    JDBC, ADODOTNET, DB
}
