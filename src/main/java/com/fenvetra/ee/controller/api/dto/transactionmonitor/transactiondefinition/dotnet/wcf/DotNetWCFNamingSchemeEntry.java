/*
 * Holds the display name that the WCF helper stores for each naming scheme type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.wcf;

class DotNetWCFNamingSchemeEntry
{
    String name;

    DotNetWCFNamingSchemeEntry(String name)
    {
        this.name = name;
    }
}
