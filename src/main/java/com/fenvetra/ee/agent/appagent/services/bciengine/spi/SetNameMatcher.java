package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Set;

public class SetNameMatcher extends AbstractMatcher {

	Set<String> names = null;
	static final Logger log = Logger.getLogger(decode(toChars("")));

	public SetNameMatcher(Set<String> names) {
		this.names = names;

	}

	public Set<String> getService() {
		return names;
	}

	@Override
	public boolean matches(MethodInfo info) {
		return names.contains(info.getName());
	}

	public boolean equals(Object o) {
		if (o == null || (!(o instanceof SetNameMatcher)))
			return false;
		SetNameMatcher other = (SetNameMatcher) o;
		return other.getService().equals(names);
	}

	public int hashCode() {
		return names.hashCode();
	}

	public String toString() {
		return header + names + '}';
	}

	private static final String header = decode(toChars(""));

	/**
	  * Flips the first character of a string shorter than two characters.
	  */
	private static char[] toChars(String t) {
		char[] c = t.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x4C;
		}
		return c;
	}

	/**
	  * XOR-decodes the characters in place with a five-value key cycle.
	  * @param chars the characters to decode
	  * @return the decoded, interned text
	  */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ getMask(i % 5));
		}
		return new String(chars).intern();
	}


	/**
	  * Key for a position in the five-value cycle.
	  * @param num the position modulo five
	  * @return mask value
	  */
	private static int getMask(int num) {
		switch (num) {
			case 0 :
				return 0x46;
			case 1 :
				return 0x51;
			case 2 :
				return 0x31;
			case 3 :
				return 0x71;
		}
		return 0x4C;
	}
}
