/*
 * Checks that inline templates weave working code into the entry, normal return and exception exit
 * of generated methods. build writes a class with two static int methods. For each one it runs a
 * template in a fixed order: initMethod, slot allocation for getLocalVariables, setLocalSlots,
 * beginMethod, then setStackSize just before the exit instruction. It then verifies the bytes with
 * ASM's CheckClassAdapter. load defines the result as a hidden nestmate of the template class, and
 * assertRuns calls both methods. The socket test also installs a proxy transaction context through
 * TransactionMonitorBoot and compares the callbacks it receives from the inlined code.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.util.CheckClassAdapter;
import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;
import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.INonBootTransactionMonitor;
import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.TransactionMonitorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ValueTypeInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot.HotspotInlineTransformerTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot.HotspotInlineTransformerTemplate2;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.AbstractInlineTemplate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketInputStreamReadInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network.SocketInputStreamReadInterceptorTemplate;
import com.fenvetra.ee.agent.util.Logger2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;

public class InlineTemplateTest {
    /**
     * Collects one entry per call made on the proxy logger: the first argument, or the method name
     * when the call has no arguments (the proxy then gets a null array). build asserts this list
     * is still empty, so any logging by a template while weaving fails the test.
     */
    private final List<Object> logged = new ArrayList<>();
    private final Logger2 log = (Logger2) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {Logger2.class}, (p, m, a) -> logged.add(a == null ? m.getName() : a[0]));

    /**
     * Owner passed to each template: it lets every transformation happen, and its tracked begin
     * and end callbacks do nothing and return null.
     */
    static class Interceptor extends BaseInlineInterceptor {
        public boolean shouldTransformationOccur(int order, int id, long desc, long body, String c, String m, String d) { return true; }
        public Object onMethodBeginTracked(Object t, String c, String m, Object[] p, int id) { return null; }
        public void onMethodEndTracked(Object t, Object r, String c, String m, Object[] p, Throwable e, Object s, int id) { }
        public String getName() { return "inline"; }
        public String getDescription() { return "inline"; }
        public int getInterceptorId() { return 0; }
    }

    /** Builds class owner with static int read(int) returning its argument and int fail(int) throwing, both inlined with fresh templates. */
    private byte[] build(String owner, Supplier<AbstractInlineTemplate> templates, InterceptorDescriptor desc) {
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, owner, null, "java/lang/Object", null);
        // Both methods share one ClassWriter, but each gets its own MethodRewriter and calls
        // templates.get() again, so no template instance is initialised for two methods.
        for (String name : new String[] {"read", "fail"}) {
            int access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
            MethodRewriter rw = new MethodRewriter(access, "(I)I", cw.visitMethod(access, name, "(I)I", null, null));
            AbstractInlineTemplate t = templates.get();
            rw.visitCode();
            // initMethod must come after visitCode and before the template is asked for its
            // locals, since the rewriter it receives is the one that allocates them.
            t.initMethod(owner, name, "(I)I", access, rw, desc, log);
            ValueTypeInfo[] vars = t.getLocalVariables();
            int[] slots = new int[vars.length];
            // Each type reported by getLocalVariables gets a slot from rw.newLocal, and
            // setLocalSlots returns the slots in the same order. This has to finish before
            // beginMethod emits entry code that may use those locals.
            for (int i = 0; i < vars.length; i++) slots[i] = rw.newLocal(vars[i].getType());
            t.setLocalSlots(slots);
            t.beginMethod();
            if (name.equals("fail")) {
                rw.visitTypeInsn(Opcodes.NEW, "java/lang/IllegalStateException");
                rw.visitInsn(Opcodes.DUP);
                rw.visitMethodInsn(Opcodes.INVOKESPECIAL, "java/lang/IllegalStateException", "<init>", "()V", false);
                // setStackSize receives the opcode of the exit instruction immediately before that
                // instruction is visited. ATHROW here and IRETURN below select the exception exit
                // and the normal exit respectively.
                t.setStackSize(Opcodes.ATHROW);
                rw.visitInsn(Opcodes.ATHROW);
            } else {
                rw.visitVarInsn(Opcodes.ILOAD, 0);
                t.setStackSize(Opcodes.IRETURN);
                rw.visitInsn(Opcodes.IRETURN);
            }
            // Zeros suffice because COMPUTE_FRAMES with COMPUTE_MAXS makes the ClassWriter compute
            // frames and maximums itself.
            rw.visitMaxs(0, 0);
            rw.visitEnd();
        }
        cw.visitEnd();
        byte[] bytes = cw.toByteArray();
        StringWriter errors = new StringWriter();
        // verify runs ASM's analyzer over every method and prints any problem to errors; false
        // suppresses the bytecode dump. An empty string therefore means the woven code passed.
        CheckClassAdapter.verify(new ClassReader(bytes), getClass().getClassLoader(), false, new PrintWriter(errors));
        assertEquals("", errors.toString());
        assertEquals(Collections.emptyList(), logged);
        return bytes;
    }

    /** Defines the class in the template's nest: with no accessor prefix the template's own private accessors are called. */
    private static Class<?> load(Class<?> template, byte[] bytes) throws Exception {
        // privateLookupIn gives a lookup with private access to the template class. The NESTMATE
        // option puts the hidden class in that class's nest, so inlined calls to the template's
        // private members link. The bytes must name a class in the template's package, which is
        // why build's owner is derived from it.
        return MethodHandles.privateLookupIn(template, MethodHandles.lookup())
                .defineHiddenClass(bytes, true, MethodHandles.Lookup.ClassOption.NESTMATE).lookupClass();
    }

    /**
     * read(5) must return 5 unchanged, and fail(1) must surface IllegalStateException as the cause
     * of InvocationTargetException. The AssertionError is not caught by that catch, so it reports
     * a call that did not throw.
     */
    private static void assertRuns(Class<?> c) throws Exception {
        assertEquals(5, c.getMethod("read", int.class).invoke(null, 5));
        try {
            c.getMethod("fail", int.class).invoke(null, 1);
            throw new AssertionError("no exception");
        } catch (InvocationTargetException e) {
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }

    @Test
    public void hotspotTemplateIsInlinedIntoEntryReturnAndThrow() throws Exception {
        Interceptor owner = new Interceptor();
        InterceptorDescriptor desc = new InterceptorDescriptor(7, AMethodInterceptor.class,
                Collections.emptyList(), 0, "hotspot", null);
        // The owner is the template's package in slash form plus /Target, because
        // defineHiddenClass in load only accepts a class in the lookup class's package.
        byte[] bytes = build(HotspotInlineTransformerTemplate.class.getPackage().getName().replace('.', '/') + "/Target",
                () -> new HotspotInlineTransformerTemplate2(owner), desc);
        assertRuns(load(HotspotInlineTransformerTemplate.class, bytes));
    }

    @Test
    public void socketReadTemplateTracksTheReadInTheTransaction() throws Exception {
        List<String> events = new ArrayList<>();
        // Tracks open socket reads. Each start call increments depth and returns the new value,
        // each end call decrements it, and every other call returns 0. For example,
        // startOfSocketRead answers 1 and the following endOfSocketRead brings depth back to 0.
        int[] depth = {0};
        IBootTransactionContext ctx = (IBootTransactionContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IBootTransactionContext.class}, (p, m, a) -> {
                    events.add(m.getName());
                    if (m.getName().startsWith("end")) depth[0]--;
                    return m.getName().startsWith("start") ? ++depth[0] : 0;
                });
        // The monitor's single method yields ctx, and installing it as the boot instance is how
        // the inlined code reaches the proxy context.
        INonBootTransactionMonitor monitor = () -> ctx;
        TransactionMonitorBoot.setInstance(monitor);
        Interceptor owner = new Interceptor();
        byte[] bytes = build(SocketInputStreamReadInterceptorTemplate.class.getPackage().getName().replace('.', '/') + "/Target",
                () -> new SocketInputStreamReadInterceptor(owner), null);
        Class<?> c = load(SocketInputStreamReadInterceptorTemplate.class, bytes);
        // the templates keep their state on the record the interceptor opens for the call
        SocketInputStreamReadInterceptorTemplate interceptor = new SocketInputStreamReadInterceptorTemplate();
        interceptor.methodStart(null, "Target", "read", new Object[0], 0, null);
        new SocketInputStreamReadInterceptorTemplate(); // another interceptor made meanwhile leaves this thread's record
        // Clears whatever the setup above produced, so the assertion sees only calls made while
        // read and fail run.
        events.clear();
        depth[0] = 0;
        assertRuns(c);
        // read: timed outermost read, its bytes, end; fail: the exception exit still ends the read
        assertEquals(List.of("startOfSocketRead", "socketBytesRead", "endOfSocketRead", "startOfSocketRead", "endOfSocketRead"), events);
        // Removes the proxy monitor from the static boot instance so later tests do not reach this
        // context.
        TransactionMonitorBoot.setInstance(null);
    }
}
