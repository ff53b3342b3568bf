/*
 * Prefixes the string form of ServletMatchRule with a fixed text, and leaves all matching and
 * configuration to the superclass. The prefix is built once in a static initializer and reused by
 * every toString call.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;

/**
 * Servlet-style match rule for ASP.NET
 */
public class ASPDotNetMatchRule extends ServletMatchRule {
	@DtoMarker2
    private static final long serialVersionUID = 5651812970540878111L;
	private final static String prefix;
	
	static {
        String base = "";
        char[] chars = base.toCharArray();
        int cnt = chars.length;

        // Each character is XORed with a repeating five-value key: index i uses key[i % 5].
        for (int i = 0; i < cnt; i++) {
            chars[i] ^= (new int[]{65,50,104,36,31})[i%5];
        }

		prefix = new String(chars).intern();
	}

    @Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append(prefix)
		 .append(super.toString()).append("");

		return sb.toString();
	}
	
	
}
