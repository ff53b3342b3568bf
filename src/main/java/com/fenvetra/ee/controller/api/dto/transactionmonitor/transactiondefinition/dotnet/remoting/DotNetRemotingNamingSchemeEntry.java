/*
 * Holds the display name that the Remoting helper stores for each naming scheme type.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting;

class DotNetRemotingNamingSchemeEntry
{
    String name;

    DotNetRemotingNamingSchemeEntry(String name)
    {
        this.name = name;
    }
}
