/*
 * Extends StringMatcher with a second check, matchesSuffix, taking another string.
 */
package com.fenvetra.ee.agent.util;

public interface SuffixMatcher extends StringMatcher
{
	public boolean matchesSuffix(String other);
}
