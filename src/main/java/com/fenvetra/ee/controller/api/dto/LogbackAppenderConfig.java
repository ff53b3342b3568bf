/*
 * Log appender config that supplies only getFrameworkName, returning a string constant decoded
 * once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto;

@DataFlag(enabled = true)
public class LogbackAppenderConfig extends ALogAppenderConfig {

	private static final long serialVersionUID = 1L;

	private static final String FRAMEWORK_NAME = decode("");

	// string constants are stored XOR-encoded with a five-value key
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		// The same XOR loop as the Log4j config but with different keys: index 6 gives 6 % 5 = 1
		// and key 127. The result is interned.
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 127;
					break;
				case 2:
					key = 4;
					break;
				case 3:
					key = 101;
					break;
				default:
					key = 29;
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
