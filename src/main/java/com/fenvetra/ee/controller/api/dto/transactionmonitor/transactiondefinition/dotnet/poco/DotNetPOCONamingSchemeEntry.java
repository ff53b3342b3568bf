/*
 * Holds the display name that the POCO helper stores for each naming scheme type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

class DotNetPOCONamingSchemeEntry
{
    String name;

    DotNetPOCONamingSchemeEntry(String name)
    {
        this.name = name;
    }
}
