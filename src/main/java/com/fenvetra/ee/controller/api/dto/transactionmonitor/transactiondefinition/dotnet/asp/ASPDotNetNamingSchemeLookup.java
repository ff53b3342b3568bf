/*
 * Maps ASP.NET naming scheme types to their scheme strings and back. A static initializer derives
 * four scheme strings. It registers URI with one of them as its value and two others as aliases,
 * and ControllerAction with one value and no aliases. findSchemeType goes from a string to a type,
 * and resolveSchemeName goes from a type name to its string.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

import com.fenvetra.ee.util.EnumUtil;

import java.util.HashMap;
import java.util.Map;

public class ASPDotNetNamingSchemeLookup {

	private static final Map<ASPDotNetNamingSchemeType, NamingSchemeEntry> schemeEntries;
	private static final String[] schemeNames;
	
	static {
        String[] schemeNameBase = new String[]{"","","",""};
        char[] chars;
        int cnt;

        chars = schemeNameBase[0].toCharArray();
        cnt = chars.length;
        // This uses the same per-character XOR with a repeating five-value key as the three blocks
        // below, and each result is interned.
        for (int i = 0; i < cnt; i++) {
            chars[i] ^= (new int[]{87,72,31,89,99})[i%5];
        }
        schemeNameBase[0] = new String(chars).intern();

        chars = schemeNameBase[1].toCharArray();
        cnt = chars.length;
        for (int i = 0; i < cnt; i++) {
            chars[i] ^= (new int[]{87,72,31,89,99})[i%5];
        }
        schemeNameBase[1] = new String(chars).intern();

        chars = schemeNameBase[2].toCharArray();
        cnt = chars.length;
        for (int i = 0; i < cnt; i++) {
            chars[i] ^= (new int[]{87,72,31,89,99})[i%5];
        }
        schemeNameBase[2] = new String(chars).intern();

        chars = schemeNameBase[3].toCharArray();
        cnt = chars.length;
        for (int i = 0; i < cnt; i++) {
            chars[i] ^= (new int[]{87,72,31,89,99})[i%5];
        }
        schemeNameBase[3] = new String(chars).intern();
		schemeNames = schemeNameBase;
		schemeEntries = new HashMap<ASPDotNetNamingSchemeType, NamingSchemeEntry>();
		
		// URI scheme
		schemeEntries.put(ASPDotNetNamingSchemeType.URI, 
				new NamingSchemeEntry(schemeNames[2],
						new String[]{schemeNames[0], 
								     schemeNames[3]}));
		
		// ControllerAction scheme
		schemeEntries.put(ASPDotNetNamingSchemeType.ControllerAction, 
				new NamingSchemeEntry(schemeNames[1],
						new String[]{}));
	}
	
	
	public static ASPDotNetNamingSchemeType findSchemeType(String value) {
		// Only each entry's value is compared and aliases are never consulted, so passing an alias
		// string ends in the exception. A null argument also matches nothing and throws.
		for (ASPDotNetNamingSchemeType namingSchemeType : schemeEntries.keySet()) {
			if (schemeEntries.get(namingSchemeType).value.equals(value)) {
				return namingSchemeType;
			}
		}
		// no matches were found so this is an invalid scheme type
		throw new IllegalArgumentException();
	}
	
	public static String resolveSchemeName(String namingSchemeType) {
		ASPDotNetNamingSchemeType namingScheme = EnumUtil.parseEnum(ASPDotNetNamingSchemeType.class, namingSchemeType);
		// Only URI and ControllerAction are registered. Any other constant returned by parseEnum
		// makes get return null, and reading value then throws NullPointerException.
		return schemeEntries.get(namingScheme).value;
	}
}
