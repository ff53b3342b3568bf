package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf;

/**
 * Naming scheme of WCF transactions.
 */
public enum WCFNamingSchemeType
{
    SERVICE_NAME_AND_OPERATION_NAME
}
