package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import static org.junit.Assert.*;

import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.ee.agent.util.Logger2;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class CorruptingVisitorTest {
    private final List<String> infos = new ArrayList<>();
    private final Logger2 log = (Logger2) Proxy.newProxyInstance(Logger2.class.getClassLoader(),
            new Class[] {Logger2.class}, (p, m, a) -> {
                if (m.getName().equals("info")) infos.add((String) a[0]);
                return null;
            });

    private MethodNode corrupt(String type, boolean withArray) {
        ClassNode out = new ClassNode();
        MethodCorruptingClassVisitor cv = new MethodCorruptingClassVisitor("p/C", out, log);
        MethodNode target = new MethodNode(Opcodes.ASM5, Opcodes.ACC_STATIC, "m", "(I)V", null, null);
        MethodVisitor mv = new CorruptionVisitor("m", CorruptionVisitor.findType(type), target, log, cv);
        mv.visitCode();
        if (withArray) {
            mv.visitInsn(Opcodes.ICONST_1);
            mv.visitTypeInsn(Opcodes.ANEWARRAY, "java/lang/Object");
            mv.visitInsn(Opcodes.POP);
        }
        mv.visitVarInsn(Opcodes.ILOAD, 0);
        mv.visitMethodInsn(Opcodes.INVOKESTATIC, "p/Interceptor", "call", "(I)V", false);
        mv.visitInsn(Opcodes.RETURN);
        mv.visitEnd();
        return target;
    }

    @Test
    public void eachCorruptionBreaksTheMethod() {
        assertEquals(Opcodes.DUP, corrupt("insert_extra_dup", false).instructions.get(1).getOpcode());
        MethodInsnNode call = (MethodInsnNode) corrupt("CORRUPT_CALL_TO_INTERCEPTOR", false).instructions.get(1);
        assertEquals("()V", call.desc);
        MethodNode noArray = corrupt("REMOVE_CREATE_PARM_ARRAY", true);
        assertEquals(Opcodes.POP, noArray.instructions.get(1).getOpcode()); // ANEWARRAY dropped
        assertNull(CorruptionVisitor.findType("no-such-type"));
    }

    @Test
    public void corruptionNotAppliedIsReported() {
        infos.clear();
        corrupt("REMOVE_CREATE_PARM_ARRAY", false);
        assertEquals(2, infos.size()); // announced, then reported as not applied at visitEnd
        assertFalse(MethodCorruptingClassVisitor.hasRules("p/C"));
        ClassNode out = new ClassNode();
        ClassVisitor cv = new MethodCorruptingClassVisitor("p/C", out, log);
        cv.visitMethod(0, "m", "()V", null, null);
        assertEquals(1, out.methods.size()); // no rules: methods pass through
    }
}
