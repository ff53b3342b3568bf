package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

/**
 * Naming scheme of .NET JMS transactions.
 */
public enum DotNetJMSNamingSchemeType
{
    DESTINATION_NAME
}
