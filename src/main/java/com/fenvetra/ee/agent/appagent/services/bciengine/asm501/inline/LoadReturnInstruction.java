/*
 * Emits the load that puts a saved value back on the stack ahead of the current return or throw
 * opcode. The slot and the load opcode are chosen from the method context's state, and nothing is
 * written without a context or for a plain RETURN.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

class LoadReturnInstruction extends InlineInstruction
{
	// Loads the value consumed by the current return or throw opcode from its saved local slot.
	@Override
	public void emit(MethodRewriter mv)
	{
		boolean inlineFlowFlag = AgentRuntimeFlags.inlineFlowFlag;
		
		if (context != null)
		{
			int opcode = context.getOpcode();
			int slot;
			
			// With the flag clear, a handled ATHROW loads from the slot set by setLocalCount and
			// stops; a handled ARETURN below loads from the slot set by setMaxLocals.
			if (opcode == Opcodes.ATHROW && context.isThrowHandled())
			{
				mv.varInsn(Opcodes.ALOAD, context.getReturnSlot());
				if (!inlineFlowFlag)
				{
					return;
				}
			}
			
			if (opcode == Opcodes.ARETURN && context.isVoidReturn())
			{
				mv.varInsn(Opcodes.ALOAD, context.getThrowableSlot());
				if (!inlineFlowFlag)
				{
					return;
				}
			}
			
			if(opcode == Opcodes.RETURN)
			{
				return;
			}
			
			// For ATHROW, getMaxStack allocates the shared Throwable local on first use, so this
			// line can add a local; the other opcodes use the addLocal slot, which stays -1, and
			// is skipped, until it is allocated.
			if(opcode == Opcodes.ATHROW)
			{
				slot = context.getMaxStack();
			}
			else
			{
				slot = context.getMaxLocals();
			}
			
			if (slot >= 0)
			{
				// The load opcode follows the return type, so LRETURN uses LLOAD; with the flag
				// clear each case returns after its load, and opcodes not listed write nothing.
				switch (opcode)
				{
					case Opcodes.ARETURN:
					case Opcodes.ATHROW:
						mv.varInsn(Opcodes.ALOAD, slot);
						if (!inlineFlowFlag)
						{
							return;
						}
						
					case Opcodes.IRETURN:
						mv.varInsn(Opcodes.ILOAD, slot);
						if (!inlineFlowFlag)
						{
							return;
						}
						
					case Opcodes.LRETURN:
						mv.varInsn(Opcodes.LLOAD, slot);
						if (!inlineFlowFlag)
						{
							return;
						}
						
					case Opcodes.FRETURN:
						mv.varInsn(Opcodes.FLOAD, slot);
						if (!inlineFlowFlag)
						{
							return;
						}
						
					case Opcodes.DRETURN:
						mv.varInsn(Opcodes.DLOAD, slot);
				}
			}
		}
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		return new LoadReturnInstruction();
	}
}
