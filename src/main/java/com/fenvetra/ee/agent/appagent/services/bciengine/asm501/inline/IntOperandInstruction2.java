/*
 * Emits a single local-variable instruction whose slot is the first operand, read as any Number
 * once resolved; clone copies the opcode and the current operand.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

/** A load or store of a local variable. */
class IntOperandInstruction2 extends InlineInstruction
{
	IntOperandInstruction2(int opcode, Object local)
	{
		super(opcode, local);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		mv.varInsn(opcode, ((Number)operands[0]).intValue());
	}

	@Override
	public InlineInstruction clone()
	{
		return new IntOperandInstruction2(opcode, operands[0]);
	}
}
