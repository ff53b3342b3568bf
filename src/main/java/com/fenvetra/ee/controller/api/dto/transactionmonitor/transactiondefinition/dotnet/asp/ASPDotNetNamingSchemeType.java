package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

/**
 * Naming scheme of ASP.NET transactions.
 */
public enum ASPDotNetNamingSchemeType
{
    URI, ControllerAction
}
