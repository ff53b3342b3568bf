package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

/**
 * Naming scheme of ASP.NET web service transactions.
 */
public enum ASPDotNetWebServiceNamingSchemeType
{
    SERVICE_NAME_AND_OPERATION_NAME
}
