/*
 * Copies the value that the current exit opcode will consume into a local and leaves the original
 * on the stack.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

// Saves the value the current return or throw opcode consumes, for LoadReturnInstruction to reload.
class ReturnCapture extends InlineInstruction
{
	@Override
	public void emit(MethodRewriter mv)
	{
		if (context == null)
		{
			return;
		}
		int opcode = context.getOpcode();
		// Plain returns, handled throws and object returns in a void-flagged context leave no
		// value to save.
		if (opcode == Opcodes.RETURN || (opcode == Opcodes.ATHROW && context.isThrowHandled())
				|| (opcode == Opcodes.ARETURN && context.isVoidReturn()))
		{
			return;
		}
		if (opcode == Opcodes.ATHROW)
		{
			// The throwable's copy goes to the slot numbered by getMaxStack rather than to a newly
			// added local.
			mv.insn(Opcodes.DUP);
			mv.varInsn(Opcodes.ASTORE, context.getMaxStack());
			return;
		}
		Type type = opcode == Opcodes.IRETURN ? Type.INT_TYPE : opcode == Opcodes.LRETURN ? Type.LONG_TYPE
				: opcode == Opcodes.FRETURN ? Type.FLOAT_TYPE : opcode == Opcodes.DRETURN ? Type.DOUBLE_TYPE
				: Type.getType(Object.class);
		// Two-word types need DUP2: LRETURN maps to LONG_TYPE, which has size 2, and is then
		// stored with LSTORE into a new local.
		mv.insn(type.getSize() == 2 ? Opcodes.DUP2 : Opcodes.DUP);
		mv.varInsn(type.getOpcode(Opcodes.ISTORE), context.addLocal(type));
	}

	@Override
	public InlineInstruction clone()
	{
		return new ReturnCapture();
	}
}
