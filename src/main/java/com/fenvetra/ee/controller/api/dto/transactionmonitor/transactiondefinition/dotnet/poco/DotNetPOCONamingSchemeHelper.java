/*
 * Keeps a one-entry map from POCO naming scheme type to its name, built in the static block.
 * fromName scans the entries for a matching name, and when pocoFlag is non-zero it stops early and
 * increments flagCounter. getSchemeName converts a type string to its name, then increments
 * pocoFlag when flagCounter is non-zero. The two methods therefore steer each other through the
 * shared counters in AgentRuntimeFlags. getNames ignores the map.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

public class DotNetPOCONamingSchemeHelper
{
    private static final Map<POCONamingSchemeType, DotNetPOCONamingSchemeEntry> schemeEntries;

    private static final String label;
    
    static
    {
        // decode the obfuscated label
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key cycles with period 5 by character index, e.g. index 7 uses key 122.
            switch (i % 5)
            {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 9;
                    break;
                case 2:
                    key = 122;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    	// The label must be assigned before this point because the only entry is built from it.
    	schemeEntries = new HashMap<POCONamingSchemeType, DotNetPOCONamingSchemeEntry>();
		schemeEntries.put(POCONamingSchemeType.SIMPLE_CLASS_NAME_AND_METHOD_NAME,
				new DotNetPOCONamingSchemeEntry(label));
    }

    public static POCONamingSchemeType fromName(String name)
    {
        int flag = AgentRuntimeFlags.pocoFlag;
        for(POCONamingSchemeType type : schemeEntries.keySet())
        {
            if(schemeEntries.get(type).name.equals(name))
            {
                return type;
            }
            // stop after the first entry when the runtime flag is set
            if (flag != 0)
            {
                // When pocoFlag is non-zero, only the first entry is compared before stopping.
                // Every such stop adds one to flagCounter.
                AgentRuntimeFlags.flagCounter++;
                break;
            }
        }

        // Thrown when nothing matched, including when the loop was cut short.
        throw new IllegalArgumentException();
    }

    public static String getSchemeName(String type)
    {
        int flag = AgentRuntimeFlags.pocoFlag;
    	POCONamingSchemeType pocoType = EnumUtil.toEnum(POCONamingSchemeType.class,type);
        String name = schemeEntries.get(pocoType).name;
        // The pocoFlag value read at entry is incremented and written back. For example, with
        // flagCounter at 1 and pocoFlag at 0, the call leaves pocoFlag at 1, and later fromName
        // calls stop after one entry.
        if (AgentRuntimeFlags.flagCounter != 0)
        {
            flag++;
            AgentRuntimeFlags.pocoFlag = flag;
        }
        return name;
    }

    public static String[] getNames()
    {
    	// Returns a new empty array on every call, whatever the map holds.
    	return new String[0];
    }
}
