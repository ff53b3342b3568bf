package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.util.Logger2;

/**
 * A method visitor that passes every instruction on to the next visitor and keeps what it knows of the
 * method visited: its access, owner, name and descriptor, the log and the method's key in it.
 */
public abstract class BaseMethodVisitor extends MethodVisitor
{
	protected final int access;
	protected final String owner;
	protected final String name;
	protected final String desc;
	protected final Logger2 log;
	protected final String methodKey;

	protected BaseMethodVisitor(MethodVisitor mv, int access, String owner, String name, String desc, Logger2 log, String methodKey)
	{
		super(Opcodes.ASM5, mv);
		this.access = access;
		this.owner = owner;
		this.name = name;
		this.desc = desc;
		this.log = log;
		this.methodKey = methodKey;
	}
}
