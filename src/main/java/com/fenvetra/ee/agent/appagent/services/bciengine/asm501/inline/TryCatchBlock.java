package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

/** A try/catch range of an inlined template, in the target method's labels. */
public class TryCatchBlock
{
	private final Label start, end, handler;

	private final String type;

	public TryCatchBlock(Label start, Label end, Label handler, String type)
	{
		this.start = start;
		this.end = end;
		this.handler = handler;
		this.type = type;
	}

	public void emit(MethodRewriter mw)
	{
		mw.tryCatchBlock(start, end, handler, type);
	}
}
