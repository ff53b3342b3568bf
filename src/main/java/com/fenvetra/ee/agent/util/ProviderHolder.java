/*
 * Builds one thread monitor when the class loads and returns that same instance from every
 * getProvider call. If the default monitor throws an Exception, it is logged and a fallback
 * monitor built with null is used.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.util.org.apache.log4j.Logger;

public class ProviderHolder
{

	/**
	 * Set in the first static block, which runs before the provider block, so the logger exists if
	 * construction fails.
	 */
	private static Logger LOG;
	static {
		LOG = Logger.getLogger(decodeString(decodeChars("")));
	}

	private static com.fenvetra.ee.util.spi.ThreadMonitor provider;

	static {
		try {
			
			provider = new DefaultThreadMonitor();
		} catch(Exception e) {
			LOG.error(decodeString(decodeChars("")), e);
			provider = new FallbackThreadMonitor(null);
		}
	}

	public static com.fenvetra.ee.util.spi.ThreadMonitor getProvider() {

		return provider;
	}private static char[] decodeChars(String str) {
		char[] array = str.toCharArray();
		if (array.length == 1) {
			array[0] = (char) (array[0] ^ 0x28); 
		}
		return array;
	}

	/**
	 * Constant string decoder
	 * @param array
	 * @return String with decoded constant
	 */
	private static String decodeString(char[] array) {
		char[] working = array;
		for (int i = 0, len = array.length; i < len; i++) {
			working[i] = (char) (working[i] ^ (i % 5 == 0 ? 28 : (i % 5 == 1 ? 50 : (i % 5 == 2 ? 109 : (i % 5 == 3 ? 95 : 40)))));
		}

		return new String(working).intern();
	}

}
