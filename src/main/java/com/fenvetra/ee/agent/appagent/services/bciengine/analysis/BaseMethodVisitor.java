package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.util.Logger2;

/**
 * A method visitor that passes every instruction on to the next visitor. Its subclasses are given the method's
 * access, owner, name, descriptor, the log and the method's key in it; nothing here keeps them yet.
 */
public abstract class BaseMethodVisitor extends MethodVisitor
{
	protected BaseMethodVisitor(MethodVisitor mv, int access, String owner, String name, String desc, Logger2 log, String methodKey)
	{
		super(Opcodes.ASM5, mv);
	}
}
