/*
 * Opcode numbers from the JVM specification for loads, static reads and invocations.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

public interface BytecodeOpcodes
{
	int ALOAD = 25;
	int GET_STATIC = 178;
	int INVOKE_VIRTUAL = 182;
	int INVOKE_INTERFACE = 185;
	int INVOKE_STATIC = 184;
}
