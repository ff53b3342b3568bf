/*
 * A single-method contract that reports whether a given string matches.
 */
package com.fenvetra.ee.agent.util;

public interface StringMatcher
{
	public boolean matches(String str);
}
