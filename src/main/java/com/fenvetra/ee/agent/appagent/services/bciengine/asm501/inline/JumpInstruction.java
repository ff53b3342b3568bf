/*
 * Emits a branch such as GOTO or IFEQ to a Label operand, which may be a named token until
 * resolveOperands replaces it with a Label.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class JumpInstruction extends InlineInstruction
{
	JumpInstruction(int opcode, Object label)
	{
		super(opcode, label);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		mv.jumpInsn(opcode, (Label) operands[0]);
	}

	@Override
	public InlineInstruction clone()
	{
		return new JumpInstruction(opcode, operands[0]);
	}
}
