/*
 * Stores the name and optional segment array for one JMS naming scheme, as kept in the helper's
 * map.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.jms;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

class DotNetJMSNamingSchemeEntry
{
    String name;

    String[] segments;

    DotNetJMSNamingSchemeEntry(String name)
    {
        this.name = name;
    }
    
    DotNetJMSNamingSchemeEntry(String name, String[] segments)
    {
        int flag = AgentRuntimeFlags.jmsFlag;
        this.name = name;
        this.segments = segments;
        // The two-argument constructor raises the shared jmsFlag by one only when flagCounter is
        // non-zero. The one-argument constructor touches neither flag.
        if (AgentRuntimeFlags.flagCounter != 0)
        {
            flag++;
            AgentRuntimeFlags.jmsFlag = flag;
        }
    }
}
