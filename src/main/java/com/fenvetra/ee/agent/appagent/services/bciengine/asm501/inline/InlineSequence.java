/*
 * Holds translated template instructions with the method context they belong to. executeAll binds
 * each instruction to that context and resolves its operands from the attribute map, and emitAll
 * then writes them through a rewriter, so executeAll has to run first for operands to hold their
 * resolved values.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.AttributeMap;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciException;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

/** Translated template instructions, bound to the method they are inlined into. */
public class InlineSequence
{
	private final InlineInstruction[] instructions;

	private final AttributeMap attributes;

	private final InlineMethodContext context;

	public InlineSequence(InlineInstruction[] instructions, AttributeMap attributes, InlineMethodContext context)
	{
		this.instructions = instructions;
		this.attributes = attributes;
		this.context = context;
	}

	public void executeAll() throws BciException
	{
		for (InlineInstruction insn : instructions)
		{
			insn.setContext(context);
			insn.resolveOperands(attributes);
		}
	}

	public void emitAll(MethodRewriter mw)
	{
		for (InlineInstruction insn : instructions)
		{
			insn.emit(mw);
		}
	}
}
