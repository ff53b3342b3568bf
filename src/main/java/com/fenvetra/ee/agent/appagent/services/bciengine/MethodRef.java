package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Reference to a type of the bytecode library, as used in method descriptors.
 */
public interface MethodRef<T>
{
	T getType();
}
