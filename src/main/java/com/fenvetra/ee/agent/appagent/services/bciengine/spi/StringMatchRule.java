/*
 * Matches a class when a StringMatch accepts its full class name, and compares and hashes by that
 * StringMatch alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

public class StringMatchRule
    extends MethodMatcher {
  private StringMatch match;

  public StringMatchRule(StringMatch match) {
    this.match = match;
  }

  @Override
  public boolean matchesMethod(ClassIdentity info) {
    // Tests the whole name returned by getClassName, so the StringMatch sees the class name in
    // whatever form ClassIdentity supplies it.
    return match.matchString(info.getClassName());
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof StringMatchRule)) return false;

    StringMatchRule sc = (StringMatchRule)o;
    return sc.match.equals(match);
  }

  /**
   * Hashes only match, with 17/37 seeding, which is consistent with equals comparing only match.
   */
  public int hashCode() {
    int hc = 17;
    hc = 37 * hc + match.hashCode();
    return hc;
  }

  public String toString() {
    return label + match;
  }
  
  private static final String label = decode("".toCharArray());

	/**
	  * XOR-decodes the characters in place with a five-value key cycle.
	  */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			char c = chars[i];
			chars[i] = (char) (c ^ getMask(i % 5));
		}
		return new String(chars).intern();
	}

	private static int getMask(int num) {
		switch (num) {
			case 0 :
				return 0x53;
			case 1 :
				return 0x3B;
			case 2 :
				return 0x78;
			case 3 :
				return 0x42;
		}
		return 0x7E;
	}
}
