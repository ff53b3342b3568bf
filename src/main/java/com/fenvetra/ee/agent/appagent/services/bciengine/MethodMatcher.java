package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.List;

/**
 * Decides which method names and method calls a probe applies to.
 */
public interface MethodMatcher
{
	boolean matchesName(String name);

	boolean matchesAny();

	boolean matchesMethod(int access, String name, String desc, String signature, BytecodeVisitor matchReceiver, List matchLines);
}
