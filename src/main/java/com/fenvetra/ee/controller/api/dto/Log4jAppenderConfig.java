/*
 * Log appender config whose getFrameworkName returns a string constant decoded once when the class
 * loads.
 */
package com.fenvetra.ee.controller.api.dto;

@DataFlag(enabled = true)
public class Log4jAppenderConfig extends ALogAppenderConfig {
	private static final long serialVersionUID = 1L;

	private static final String FRAMEWORK_NAME = decode("");

	// string constants are stored XOR-encoded with a five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// Position modulo 5 selects one of five keys for the XOR, so index 5 wraps back to key 64.
		// The decoded result is interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 64;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 32;
					break;
				default:
					key = 34;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public String getFrameworkName() {
		return FRAMEWORK_NAME;
	}
}
