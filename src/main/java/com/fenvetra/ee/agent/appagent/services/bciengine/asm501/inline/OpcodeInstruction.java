/*
 * Emits a bare opcode with no operands through the rewriter's insn call; clone makes a fresh
 * instance with the same opcode.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class OpcodeInstruction extends InlineInstruction
{
	OpcodeInstruction(int opcode)
	{
		super(opcode);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		mv.insn(opcode);
	}

	@Override
	public InlineInstruction clone()
	{
		return new OpcodeInstruction(opcode);
	}
}
