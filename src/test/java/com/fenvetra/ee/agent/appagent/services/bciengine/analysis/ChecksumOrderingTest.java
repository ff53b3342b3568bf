package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import static org.junit.Assert.*;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.CacheState;
import com.fenvetra.ee.agent.util.Logger2;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;
import org.junit.Test;

public class ChecksumOrderingTest {
    static final Logger2 LOG = (Logger2) Proxy.newProxyInstance(Logger2.class.getClassLoader(),
            new Class[] {Logger2.class}, (p, m, a) -> null);

    private static CacheState method(MethodNode downstream, int constant, boolean call) {
        CacheState[] seen = new CacheState[1];
        ChecksumMethodNode n = new ChecksumMethodNode(downstream, s -> seen[0] = s, Opcodes.ACC_PUBLIC, "m", "()I",
                null, null, LOG);
        n.visitCode();
        if (call) {
            n.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/System", "nanoTime", "()J", false);
            n.visitInsn(Opcodes.POP2);
        }
        n.visitLdcInsn(constant);
        n.visitInsn(Opcodes.IRETURN);
        n.visitMaxs(2, 1);
        n.visitEnd();
        assertSame(n, seen[0]);
        return n;
    }

    @Test
    public void checksumsAndSimplicity() {
        MethodNode out = new MethodNode(Opcodes.ASM5, Opcodes.ACC_PUBLIC, "m", "()I", null, null);
        CacheState a = method(out, 7, false), b = method(new MethodNode(), 7, false);
        CacheState c = method(new MethodNode(), 8, false), d = method(new MethodNode(), 7, true);
        assertEquals(2, out.instructions.size()); // visitEnd passed the body downstream
        assertTrue(a.isExpired());
        assertFalse(d.isExpired()); // a call makes a method not simple
        assertEquals(a.getCreatedTime(), b.getCreatedTime());
        assertNotEquals(a.getCreatedTime(), c.getCreatedTime());
        CRC32 crc = new CRC32();
        crc.update("()I".getBytes());
        assertEquals(crc.getValue(), a.getLastAccessTime());
    }

    @Test
    public void methodOrdering() {
        ClassNode cn = new ClassNode();
        for (String nd : new String[] {"b(I)V", "a(J)V", "b()V", "a(I)V"}) {
            int i = nd.indexOf('(');
            cn.methods.add(new MethodNode(0, nd.substring(0, i), nd.substring(i), null, null));
        }
        new ClassMethodSorter(cn, null).sortMethods();
        List<String> names = new ArrayList<>();
        for (MethodNode m : cn.methods) names.add(m.name + m.desc);
        assertEquals(Arrays.asList("a(I)V", "a(J)V", "b()V", "b(I)V"), names);
        new MethodNodeSorter().sort(cn.methods);
        assertEquals("()V", cn.methods.get(0).desc);
        assertEquals("(J)V", cn.methods.get(3).desc);
    }
}
