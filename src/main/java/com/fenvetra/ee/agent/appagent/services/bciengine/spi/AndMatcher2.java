package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
  * Matches only when both of two matchers match.
  */
public class AndMatcher2
    extends MethodMatcher {
  private MethodMatcher first;
  private MethodMatcher second;

  public AndMatcher2(MethodMatcher first, MethodMatcher second) {
    if (first == null || second == null)
      throw new IllegalArgumentException(messages[0]);
    this.first = first;
    this.second = second;
  }

  @Override
  public boolean matchesMethod(ClassIdentity ci) {
    return first.matches(ci) && second.matches(ci);
  }

  public boolean equals(Object o) {
    if (o==null || !(o instanceof AndMatcher2)) return false;
    AndMatcher2 e = (AndMatcher2)o;
    return (e.first.equals(first) && e.second.equals(second)) ||
           (e.first.equals(second) && e.second.equals(first));
  }

  public int hashCode() {
    int hc = 17;
    // order-independent, as equals accepts the matchers swapped
    hc = 37 * hc + (first.hashCode() + second.hashCode());
    return hc;
  }

  public String toString() {
    return messages[1] + first + messages[2] + second + "";
  }
  
  private static final String[] messages = { decode("".toCharArray()), 
	  decode("".toCharArray()),
	  decode("".toCharArray()) };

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
				return 0x17;
			case 1 :
				return 0x6A;
			case 2 :
				return 0x3E;
			case 3 :
				return 0x68;
		}
		return 0x1C;
	}
}
