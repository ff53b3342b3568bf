/*
 * Exposes five ASM opcode values as final fields of one shared instance, which bytecode-generating
 * code reads through getInstance(). Each field is filled by a private static helper that returns
 * the matching Opcodes constant.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;

/**
 * Common opcode values
 */
public class OpcodeConstants 
{
	public final int invokeInterfaceOpcode;
	public final int getStaticOpcode;
	public final int aloadOpcode;
	public final int invokeStaticOpcode;
	public final int invokeVirtualOpcode;
	
	
	public OpcodeConstants()
	{
		invokeInterfaceOpcode=invokeInterface();
		getStaticOpcode=getStatic();
		aloadOpcode=aload();
		invokeStaticOpcode=invokeStatic();
		invokeVirtualOpcode=invokeVirtual();
	}
	private static int invokeInterface() {
		return Opcodes.INVOKEINTERFACE;
	}
	private static int getStatic() {
		return Opcodes.GETSTATIC;
	}
	private static int aload() {
		return Opcodes.ALOAD;
	}
	private static int invokeStatic() {
		return Opcodes.INVOKESTATIC;
	}
	private static int invokeVirtual() {
		return Opcodes.INVOKEVIRTUAL;
	}
	
	/**
	 * Created during class initialization, so getInstance returns a ready instance from the first
	 * call.
	 */
	private static final OpcodeConstants INSTANCE = new OpcodeConstants();
	
	public static OpcodeConstants getInstance() 
	{
		return INSTANCE;
	}
	
}
