/*
 * Method matcher that accepts names starting with a fixed prefix. Static helpers detect a trailing
 * '*' wildcard in a pattern and strip it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** Matches methods whose name starts with a prefix; a pattern ending in '*' names such a prefix. */
public class PrefixNameMatcher extends AbstractMatcher {
    private static final String WILDCARD = "*";
    private final String prefix;

    public PrefixNameMatcher(String prefix) {
        this.prefix = prefix;
    }

    public static boolean hasPrefix(String pattern) {
        // A lone "*" is not treated as a prefix pattern because the length must exceed one; "get*"
        // qualifies, and stripPrefix turns it into "get".
        return pattern != null && pattern.length() > 1 && pattern.endsWith(WILDCARD);
    }

    public static String stripPrefix(String pattern) {
        return hasPrefix(pattern) ? pattern.substring(0, pattern.length() - 1) : pattern;
    }

    @Override
    public boolean matches(MethodInfo info) {
        // An empty prefix accepts every method name; a null prefix throws here.
        return info.getName().startsWith(prefix);
    }

    public boolean equals(Object o) {
        return o instanceof PrefixNameMatcher && ((PrefixNameMatcher) o).prefix.equals(prefix);
    }

    public int hashCode() {
        return prefix.hashCode();
    }
}
