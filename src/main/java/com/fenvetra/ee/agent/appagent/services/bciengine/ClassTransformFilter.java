package com.fenvetra.ee.agent.appagent.services.bciengine;

public interface ClassTransformFilter
{
	/*
	 * Returns whether the given class should be transformed.
	 */
	boolean shouldTransform(String preconvertedClassName,byte[] bytecode,ClassLoader classLoader);
}
