/*
 * Supplies the public fields of ASM's Opcodes interface as the constants the inherited resolver
 * names, which covers opcode and access-flag values alike.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.ee.agent.appagent.services.bciengine.ConstantNameResolver;

import java.lang.reflect.Field;

/** Names ASM's opcode and flag constants. */
public class AsmStringLookup extends ConstantNameResolver {
    protected Field[] declaredFields() {
        return Opcodes.class.getFields();
    }
}
