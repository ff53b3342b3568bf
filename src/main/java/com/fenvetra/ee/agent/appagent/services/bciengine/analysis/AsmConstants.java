/*
 * Defines one package-wide constant fixing which ASM API level to request.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;

public class AsmConstants
{
	// ASM API level 5 (Opcodes.ASM5)
	public static final int ASM_API = Opcodes.ASM5;
}
