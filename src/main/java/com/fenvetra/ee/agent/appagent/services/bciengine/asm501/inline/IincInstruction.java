/*
 * Wraps a local-variable increment whose slot and amount may be named tokens until resolved; emit
 * converts each resolved Number to int, and the opcode stays 0.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class IincInstruction extends InlineInstruction
{
	IincInstruction(Object offset, Object amount)
	{
		super(0, offset, amount);
	}
	
	
	@Override
	public void emit(MethodRewriter mv)
	{
		mv.iincInsn(((Number)operands[0]).intValue(), ((Number)operands[1]).intValue());
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new IincInstruction(operands[0], operands[1]);
	}
}
