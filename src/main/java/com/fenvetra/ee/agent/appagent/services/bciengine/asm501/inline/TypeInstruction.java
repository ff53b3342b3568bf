/*
 * Emits a MULTIANEWARRAY for a type descriptor operand and a dimension count converted from
 * Number; the opcode field is unused and left at 0.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class TypeInstruction extends InlineInstruction
{
	TypeInstruction(Object type, Object dims)
	{
		super(0, type, dims);
	}
	
	
	@Override
	public void emit(MethodRewriter mv)
	{
		mv.multiANewArrayInsn((String)operands[0], ((Number)operands[1]).intValue());
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new TypeInstruction(operands[0], operands[1]);
	}
}
