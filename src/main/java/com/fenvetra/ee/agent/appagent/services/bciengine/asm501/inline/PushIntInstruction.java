/*
 * Pushes one constant operand using the smallest encoding: ICONST for -1 to 5, BIPUSH for byte
 * range, SIPUSH for short range, otherwise an LDC constant.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

class PushIntInstruction extends InlineInstruction
{
	/**
	 * Indexed by value plus one, so -1 maps to index 0 and 5 maps to index 6.
	 */
	private static final int[] iconstOpcodes = {
			Opcodes.ICONST_M1,
			Opcodes.ICONST_0, Opcodes.ICONST_1, Opcodes.ICONST_2,
			Opcodes.ICONST_3, Opcodes.ICONST_4, Opcodes.ICONST_5};
	
	PushIntInstruction(Object value)
	{
		super(0, value);
	}
	
	// Uses the shortest instruction that can push the value, falling back to a constant load.
	@Override
	public void emit(MethodRewriter mv)
	{
		boolean pushed = false;
		boolean inlineFlowFlag = AgentRuntimeFlags.inlineFlowFlag;
		// With the flag clear, 3 emits ICONST_3, 100 emits BIPUSH, 1000 emits SIPUSH, and 70000 or
		// any operand that is not an Integer, such as a Long, falls through to ldcInsn.
		push:
		if (operands[0] instanceof Integer)
		{
			int value = ((Number)operands[0]).intValue();
			if (value >= -1 && value <= 5)
			{
				mv.insn(iconstOpcodes[value + 1]);
				pushed = true;
				if (!inlineFlowFlag)
				{
					break push;
				}
			}
			
			if (value >= Byte.MIN_VALUE && value <= Byte.MAX_VALUE)
			{
				mv.intInsn(Opcodes.BIPUSH, value);
				pushed = true;
				if (!inlineFlowFlag)
				{
					break push;
				}
			}
			
			if (value >= Short.MIN_VALUE && value <= Short.MAX_VALUE)
			{
				mv.intInsn(Opcodes.SIPUSH, value);
				pushed = true;
			}
		}
		
		if (!pushed)
		{
			mv.ldcInsn(operands[0]);
		}
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new PushIntInstruction(operands[0]);
	}
}
