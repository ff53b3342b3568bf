/*
 * Reloads the value saved for the current return or throw opcode through an inner
 * LoadReturnInstruction, then writes that opcode again, so the method exits with the saved value.
 * It writes nothing until a context is set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.AttributeMap;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciException;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

public class InstructionChain extends InlineInstruction
{
	private final InlineInstruction prefix;
	
	
	InstructionChain()
	{
		prefix = InlineInstruction.loadReturn();
	}
	
	
	@Override
	public void setContext(InlineMethodContext context)
	{
		// The prefix must see the same context, or its own emit writes nothing.
		prefix.setContext(context);
		super.setContext(context);
	}
	
	
	@Override
	void resolveOperands(AttributeMap attrMap) throws BciException
	{
		prefix.resolveOperands(attrMap);
		super.resolveOperands(attrMap);
	}
	
	
	@Override
	public void emit(MethodRewriter mv)
	{
		if (context != null)
		{
			prefix.emit(mv);
			mv.insn(context.getOpcode());
		}
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		// A clone starts with a new prefix and no context.
		return new InstructionChain();
	}
}
