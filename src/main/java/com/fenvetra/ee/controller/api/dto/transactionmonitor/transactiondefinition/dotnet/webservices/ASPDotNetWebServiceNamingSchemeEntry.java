/*
 * Holds the display name that the ASP.NET web service helper stores for each naming scheme type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

class ASPDotNetWebServiceNamingSchemeEntry
{
    String name;

    ASPDotNetWebServiceNamingSchemeEntry(String name)
    {
        this.name = name;
    }
}
