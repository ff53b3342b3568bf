package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.Set;

/**
 * A method pair set matcher takes a set of name/signature
 * pairs and ensures that a given input matches any one of 
 * those pairs.
 */
public class PairSetMatcher
    extends AbstractMatcher {
  private Set<MethodSignature> pairs;

  public PairSetMatcher(MethodSignature[] pairs) {
    if (pairs == null)
      throw new IllegalArgumentException(messages[2]);

    this.pairs = CollectionUtils2.hashSetOf(pairs);
  }

  @Override
  public boolean matches(MethodInfo info) {
    return pairs.contains(new MethodSignature(info.getName(),
                                              info.getDescriptor()));
  }

  public boolean equals(Object o) {
    if (o == null || !(o instanceof PairSetMatcher)) return false;
    PairSetMatcher psm = (PairSetMatcher)o;
    if (psm.pairs.size() != pairs.size()) return false;
    for (MethodSignature ms : psm.pairs)
      if (! pairs.contains(ms))
        return false;
    return true;
  }

  public int hashCode() {
	boolean go = AgentRuntimeFlags.stopAfterFirstPair;
    int hc = 17;
    for (MethodSignature ms : pairs) {
      hc = 37 * hc + ms.hashCode();
      if (go)
    	  break;
    }
    return hc;
  }

  public String toString() {
	boolean go = AgentRuntimeFlags.stopAfterFirstPair;
    StringBuilder sb = new StringBuilder();
    sb.append(messages[1]);
    sb.append(messages[0]).append(pairs);
    sb.append('}');
    if (go)
    	AgentRuntimeFlags.earlyStopCount++;
    return sb.toString();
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
				return 0x4E;
			case 1 :
				return 0x6C;
			case 2 :
				return 0x33;
			case 3 :
				return 0x26;
		}
		return 0x3F;
	}
}
