/*
 * Emits one type instruction whose operand is the first operand, a type name String once resolved;
 * clone copies the opcode and the operand.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class TypeInstruction2 extends InlineInstruction
{
	TypeInstruction2(int opcode, Object type)
	{
		super(opcode, type);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		mv.typeInsn(opcode, (String)operands[0]);
	}

	@Override
	public InlineInstruction clone()
	{
		return new TypeInstruction2(opcode, operands[0]);
	}
}
