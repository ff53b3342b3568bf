/*
 * Emits an instruction that takes one int operand, such as BIPUSH, SIPUSH or NEWARRAY, converting
 * the resolved Number operand with intValue.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class IntOperandInstruction extends InlineInstruction
{
	IntOperandInstruction(int opcode, Object operand)
	{
		super(opcode, operand);
	}
	
	
	@Override
	public void emit(MethodRewriter mv)
	{
		mv.intInsn(opcode, ((Number)operands[0]).intValue());
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new IntOperandInstruction(opcode, operands[0]);
	}
}
