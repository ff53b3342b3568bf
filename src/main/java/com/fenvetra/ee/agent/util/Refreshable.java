/*
 * Lets an object be told to refresh itself in one call.
 */
package com.fenvetra.ee.agent.util;

public interface Refreshable
{
	/**
	 * Perform refresh.
	 */
	public void refresh();
}
