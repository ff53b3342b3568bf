package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Looks up names by index.
 */
public interface StringLookup
{
	public final StringLookup DEFAULT = BciEngineFactory.createDefaultEngine();

	/**
	 * Returns the name for the given index.
	 */
	public String nameOf(int constantPoolIndex);
}
