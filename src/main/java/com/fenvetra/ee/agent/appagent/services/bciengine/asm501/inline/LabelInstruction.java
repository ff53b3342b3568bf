/*
 * Places its Label operand at the current point of the rewritten code; the opcode is unused and
 * left at 0, and clones share the same Label.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class LabelInstruction extends InlineInstruction
{
	LabelInstruction(Object label)
	{
		super(0, label);
	}
	
	
	@Override
	public void emit(MethodRewriter mv)
	{
		mv.placeLabel((Label)operands[0]);
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new LabelInstruction(operands[0]);
	}
}
