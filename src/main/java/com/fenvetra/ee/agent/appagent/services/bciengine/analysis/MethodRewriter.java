package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.commons.LocalVariablesSorter;
import com.fenvetra.ee.agent.appagent.services.bciengine.CacheState;
import com.fenvetra.ee.agent.appagent.services.bciengine.StateListener;

/**
 * Rewrites a method's code. Inlined code is written with the *Insn methods: straight to the next visitor, its
 * locals being the ones newLocal gave out.
 */
public class MethodRewriter extends LocalVariablesSorter implements StateListener
{
	private CacheState state;

	public MethodRewriter(int access, String desc, MethodVisitor mv)
	{
		super(Opcodes.ASM5, access, desc, mv);
	}

	public void onStateChanged(CacheState state)
	{
		this.state = state;
	}

	/** Simple methods (see ChecksumMethodNode) are not worth timing. */
	public boolean isTransformSuppressed()
	{
		return state != null && state.isExpired();
	}

	public long getOwnerInfo()
	{
		return state != null ? state.getLastAccessTime() : 0L;
	}

	public long getMethodInfo()
	{
		return state != null ? state.getCreatedTime() : 0L;
	}

	public int getLocalCount()
	{
		return nextLocal;
	}

	public void insn(int opcode)
	{
		mv.visitInsn(opcode);
	}

	public void intInsn(int opcode, int operand)
	{
		mv.visitIntInsn(opcode, operand);
	}

	public void varInsn(int opcode, int local)
	{
		mv.visitVarInsn(opcode, local);
	}

	public void typeInsn(int opcode, String type)
	{
		mv.visitTypeInsn(opcode, type);
	}

	public void fieldInsn(int opcode, String owner, String name, String desc)
	{
		mv.visitFieldInsn(opcode, owner, name, desc);
	}

	public void methodInsn(int opcode, String owner, String name, String desc)
	{
		mv.visitMethodInsn(opcode, owner, name, desc, opcode == Opcodes.INVOKEINTERFACE);
	}

	public void jumpInsn(int opcode, Label label)
	{
		mv.visitJumpInsn(opcode, label);
	}

	public void placeLabel(Label label)
	{
		mv.visitLabel(label);
	}

	public void ldcInsn(Object value)
	{
		mv.visitLdcInsn(value);
	}

	public void iincInsn(int local, int increment)
	{
		mv.visitIincInsn(local, increment);
	}

	public void tableSwitchInsn(int min, int max, Label dflt, Label[] labels)
	{
		mv.visitTableSwitchInsn(min, max, dflt, labels);
	}

	public void lookupSwitchInsn(Label dflt, int[] keys, Label[] labels)
	{
		mv.visitLookupSwitchInsn(dflt, keys, labels);
	}

	public void multiANewArrayInsn(String desc, int dims)
	{
		mv.visitMultiANewArrayInsn(desc, dims);
	}

	public void tryCatchBlock(Label start, Label end, Label handler, String type)
	{
		mv.visitTryCatchBlock(start, end, handler, type);
	}
}
