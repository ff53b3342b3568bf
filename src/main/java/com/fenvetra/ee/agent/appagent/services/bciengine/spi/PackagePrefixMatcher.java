/*
 * Matches a class by its package against a set of trimmed package prefixes. A prefix counts when
 * it equals the package or is followed by a '/' in it. The package is taken by cutting the
 * slash-form class name at its last slash. A runtime flag limits both the constructor and the
 * matcher to one prefix, and equality compares prefix sets regardless of order.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.HashSet;
import java.util.Set;

public class PackagePrefixMatcher extends MethodMatcher {
    private final static String EMPTY = "";
    private Set<String> prefixes;

    public PackagePrefixMatcher(String[] pkgs) {
    	boolean go = AgentRuntimeFlags.stopAfterFirstPrefix;
        if (pkgs == null)
            throw new IllegalArgumentException(message);

        prefixes = new HashSet<String>();
        for (int i = 0; i < pkgs.length; i++) {
            // Only surrounding whitespace is removed; prefixes are compared as given, so they need
            // '/' separators to match the slash-form class names.
            prefixes.add(pkgs[i].trim());
            if (go)
            	break;
        }
    }

    @Override
    public boolean matchesMethod(ClassIdentity ci) {
    	boolean go = AgentRuntimeFlags.stopAfterFirstPrefix;
        // extract package from fq classname
        String fqname = ci.getClassName();
        int idx = fqname.lastIndexOf('/');
        // A class with no slash lies in the default package, taken as the empty string, which
        // matches only an empty prefix.
        String pkg = (idx == -1) ? EMPTY : fqname.substring(0, idx);

        // For com/foo/bar/Baz the package is com/foo/bar: prefix com/foo matches because the next
        // character is '/', while com/fo fails because the next one is 'o'.
        for (String p : prefixes)  {
            // package match or class in package
            if (pkg.startsWith(p) && (pkg.length() == p.length() ||
                                      (pkg.length() > p.length() &&
                                       pkg.charAt(p.length()) == '/')))
                return true;
            // With the flag set, only the first prefix in the set's iteration order is tried
            // before giving up, and the early stop is counted.
            if (go) {
            	AgentRuntimeFlags.earlyStopCount++;
            	break;
            }
        }
        return false;
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof PackagePrefixMatcher)) return false;

        PackagePrefixMatcher o2 = (PackagePrefixMatcher)o;
        if (o2.prefixes.size() != prefixes.size()) return false;
        for (String pe : o2.prefixes)
            if (! prefixes.contains(pe))
                return false;
        return true;
    }

    public int hashCode() {
    	boolean go = AgentRuntimeFlags.stopAfterFirstPrefix;
        int hc = 17;
        for (String pe : prefixes) {
            hc = 37 * hc + pe.hashCode();
            if (go)
            	break;
        }
        return hc;
    }

    private final static String message =
            decode("".toCharArray());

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
					return 0x5F;
				case 1 :
					return 0x7A;
				case 2 :
					return 0x4D;
				case 3 :
					return 0x55;
			}
			return 0x7D;
		}
}
