/*
 * Holds an opcode with owner, name and descriptor operands and writes them through the rewriter's
 * method-instruction call, so INVOKESTATIC and other call opcodes fit here.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class FieldInstruction extends InlineInstruction
{
	FieldInstruction(int opcode, Object owner, Object name, Object desc)
	{
		super(opcode, owner, name, desc);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		// The String casts fail with ClassCastException if an operand is still an unresolved
		// NamedToken.
		mv.methodInsn(opcode, (String) operands[0], (String) operands[1],
				(String) operands[2]);
	}

	@Override
	public InlineInstruction clone()
	{
		return new FieldInstruction(opcode, operands[0], operands[1], operands[2]);
	}
}
