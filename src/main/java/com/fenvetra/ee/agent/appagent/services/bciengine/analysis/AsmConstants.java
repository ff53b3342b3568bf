package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

public class AsmConstants
{
	// ASM API level 5 (Opcodes.ASM5)
	public static final int ASM_API = 327680;
}
