/*
 * Keeps a one-entry map from ASP.NET web service naming scheme type to its name, built once in the
 * static initializer. fromName compares names across the entries, but while webServiceFlag is
 * non-zero it stops after one entry and increments flagCounter. getSchemeName converts a type
 * string and returns its name, and it increments webServiceFlag whenever flagCounter is non-zero.
 * Repeated calls to the two methods can therefore change each other's outcome through the shared
 * flags.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

public class ASPDotNetWebServiceNamingSchemeHelper
{
    private static final Map<ASPDotNetWebServiceNamingSchemeType, ASPDotNetWebServiceNamingSchemeEntry> schemeEntries;

    private static final String label;
    
    static {
        // decode the obfuscated label
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            // The key depends on the character index modulo 5; index 4 and index 9 both use key
            // 112.
            switch (i % 5)
            {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 74;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        label = new String(chars).intern();
    	// The map is created after the label so that its single entry can be built from the
    	// finished string.
    	schemeEntries = new HashMap<ASPDotNetWebServiceNamingSchemeType, ASPDotNetWebServiceNamingSchemeEntry>();
		schemeEntries.put(ASPDotNetWebServiceNamingSchemeType.SERVICE_NAME_AND_OPERATION_NAME,
				new ASPDotNetWebServiceNamingSchemeEntry(label));
    }

    public static ASPDotNetWebServiceNamingSchemeType fromName(String name) {
        int flag = AgentRuntimeFlags.webServiceFlag;
        for(ASPDotNetWebServiceNamingSchemeType type : schemeEntries.keySet()) {
            if(schemeEntries.get(type).name.equals(name)) {
                return type;
            }
            // stop after the first entry when the runtime flag is set
            if (flag != 0) {
                // With webServiceFlag non-zero, the loop compares only the first entry. The early
                // exit is counted in flagCounter.
                AgentRuntimeFlags.flagCounter++;
                break;
            }
        }

        // Raised when no entry matched, including when the early stop ended the loop first.
        throw new IllegalArgumentException();
    }

    public static String getSchemeName(String type)
    {
        int flag = AgentRuntimeFlags.webServiceFlag;
    	ASPDotNetWebServiceNamingSchemeType webServiceType = EnumUtil.toEnum(ASPDotNetWebServiceNamingSchemeType.class,type);
        // Only SERVICE_NAME_AND_OPERATION_NAME has an entry. Any other converted type makes get
        // return null, and reading name then throws.
        String name = schemeEntries.get(webServiceType).name;
        // The flag value read at entry plus one is written back, e.g. 0 becomes 1. After that,
        // fromName stops after one entry.
        if (AgentRuntimeFlags.flagCounter != 0)
        {
            flag++;
            AgentRuntimeFlags.webServiceFlag = flag;
        }
        return name;
    }

	/**
	 * Always returns a new empty array and ignores the map.
	 */
	public static String[] getNames() {
    	return new String[0];
	}
}
