/*
 * Bundles the four parts that describe one instrumentation rule: a MethodMatcher scope, Condition2
 * settings, a MethodRule filter and an AbstractMatcher matcher. The parts are either all passed to
 * the checked constructor or set one by one after the no-arg constructor. resolve then asks each
 * non-null part to resolve its classes, while equality, hashing and cloning all work on the same
 * four references.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.util.org.apache.log4j.Logger;

public class InstrumentationRule implements Cloneable {

    private static Logger log = Logger.getLogger(decode(toChars("")));

    private MethodMatcher scope;

    private Condition2 settings;

    private MethodRule filter;

    private AbstractMatcher matcher;

    /**
     * Leaves all four parts null, to be filled through the setters.
     */
    public InstrumentationRule() {
    }

    /**
     * Rejects a null in any of the four parts with one shared message, so the result can be
     * compared and hashed right away.
     */
    public InstrumentationRule(MethodMatcher scope, Condition2 settings, MethodRule filter, AbstractMatcher matcher) {
        if (scope == null || filter == null || settings == null || matcher == null)
            throw new IllegalArgumentException(messages[5]);
        this.scope = scope;
        this.filter = filter;
        this.settings = settings;
        this.matcher = matcher;
    }

    public void setScope(MethodMatcher scope) {
        this.scope = scope;
    }

    public void setSettings(Condition2 settings) {
        this.settings = settings;
    }

    public void setFilter(MethodRule filter) {
        this.filter = filter;
    }

    public void setMatcher(AbstractMatcher matcher) {
        this.matcher = matcher;
    }

    public MethodMatcher getScope() {
        return scope;
    }

    public MethodRule getFilter() {
        return filter;
    }

    public Condition2 getSettings() {
        return settings;
    }

    public AbstractMatcher getMatcher() {
        return matcher;
    }

    /**
     * Resolves scope, settings, filter and matcher in that order inside one try, so a
     * ClassNotFoundException from an earlier part leaves the later parts unresolved. Null parts
     * are skipped.
     */
    public void resolve() {
        // classes that cannot be found are logged instead of propagated
        try {
            if (scope != null)
                scope.resolve();
            if (settings != null)
                settings.resolve();
            if (filter != null)
                filter.resolve();
            if (matcher != null)
                matcher.resolve();
        }
        catch (ClassNotFoundException e) {
            log.error(String.format(messages[0], e), e);
        }
    }

    public boolean equals(Object o) {
        if (o == null || !(o instanceof InstrumentationRule)) return false;
        InstrumentationRule ip = (InstrumentationRule)o;
        return ip.scope.equals(scope) && ip.settings.equals(settings) && ip.filter.equals(filter) && ip.matcher.equals(matcher);
    }

    public int hashCode() {
        // Standard 17/37 accumulation: each step multiplies the running value by 37 and adds one
        // part's hash, so the order scope, settings, filter, matcher affects the result.
        int hc = 17;
        hc = 37 * hc + scope.hashCode();
        hc = 37 * hc + settings.hashCode();
        hc = 37 * hc + filter.hashCode();
        hc = 37 * hc + matcher.hashCode();
        return hc;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The settings section is optional, while the matcher section is always written.
        if (settings != null) sb.append(messages[1]).append(settings.toString()).append(messages[4]);
        sb.append(messages[3]).append(matcher.toString()).append(messages[2]);
        return sb.toString();
    }

    /**
     * Object.clone copies the field references, so the clone shares its scope, settings, filter
     * and matcher with this rule.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
	/**
	 * Index 0 holds the resolve error format and index 5 the constructor error; indexes 1 to 4 are
	 * the pieces that toString joins.
	 */
	private static final String[] messages = { 
		decode(toChars("")),
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")) };

	/**
	  * Flips the first character of a string shorter than two characters.
	  */
	private static char[] toChars(String t) {
		char[] c = t.toCharArray();
		if (c.length == 1) {
			c[0] ^= 0x7e;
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
				return 0x2b;
			case 1 :
				return 0x5e;
			case 2 :
				return 0x5a;
			case 3 :
				return 0x5b;
		}
		return 0x7e;
	}
}
