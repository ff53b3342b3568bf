package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

/**
 * Naming scheme of POCO transactions.
 */
public enum POCONamingSchemeType
{
    SIMPLE_CLASS_NAME_AND_METHOD_NAME
}
