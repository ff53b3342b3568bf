/*
 * Checks how AbstractInlineTemplate turns annotated static template methods into inline code. run
 * generates a static method twice(int) in a fresh class. A Handler emits the template's entry code
 * at beginMethod and its exit code at setStackSize(IRETURN). The class is then defined and
 * twice(21) is called. The template methods report through record into the static seen list, so
 * each run can be compared with the values lookupParameter supplied. An exit id of 7 takes the
 * template's early return, which must skip only the rest of the template code and not the method's
 * own result.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import static org.junit.Assert.assertEquals;

import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Translation rules of MethodTemplate: template parameters become constants, constants keep their type, an early return leaves the method. */
public class TemplateTranslationTest {
    /**
     * Static so that code inlined into a separately defined class can append to it; each check
     * clears it before running.
     */
    public static final List<Object> seen = new ArrayList<>();

    public static void record(Object... values) {
        seen.add(Arrays.asList(values));
    }

    public static class Template {
        @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.methodEntry)
        public static void entry(int id, boolean flag, String name) {
            // 3000000000L exceeds the int range and 2.5f is a float. The equality check in the
            // test would fail if either constant arrived as another box type, so this checks that
            // constant types are kept.
            record(id, flag, name, 3000000000L, 2.5f);
        }

        @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.normalMethodExit)
        public static Object exit(int id) {
            // With exit id 7 this branch returns before record, so that run adds no exit entry to
            // seen.
            if (id == 7) {
                return null;
            }
            record(id);
            return null;
        }
    }

    // a template without a method-entry method
    public static class ExitOnly {
        @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.normalMethodExit)
        public static Object exit(int id) {
            record(id);
            return null;
        }
    }

    static class Handler extends AbstractInlineTemplate {
        final int exitId;

        Handler(Class<?> template, int exitId) {
            super(template.getName(), null);
            this.exitId = exitId;
        }

        @Override
        public Object lookupParameter(int index, String name, TemplateMethod.MethodType type, Type t) {
            if (type == TemplateMethod.MethodType.normalMethodExit) return exitId;
            return index == 0 ? (Object) 42 : index == 1 ? Boolean.TRUE : null;
        }

        @Override
        public boolean isAbstract() {
            return true;
        }
    }

    private static int run(Class<?> template, int exitId) throws Exception {
        // Appending the template's simple name and the exit id gives each of the three runs a
        // distinct class name, such as ...TemplateTranslationTestTargetTemplate5. This matters
        // because defining the same name twice through one lookup throws LinkageError. Keeping the
        // test class's name as a prefix also keeps the class in the lookup's package, as
        // defineClass requires.
        String owner = TemplateTranslationTest.class.getName().replace('.', '/') + "Target" + template.getSimpleName() + exitId;
        ClassWriter cw = new ClassWriter(ClassWriter.COMPUTE_FRAMES | ClassWriter.COMPUTE_MAXS);
        cw.visit(Opcodes.V11, Opcodes.ACC_PUBLIC | Opcodes.ACC_SUPER, owner, null, "java/lang/Object", null);
        int access = Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC;
        MethodRewriter rw = new MethodRewriter(access, "(I)I", cw.visitMethod(access, "twice", "(I)I", null, null));
        Handler h = new Handler(template, exitId);
        rw.visitCode();
        h.initMethod(owner, "twice", "(I)I", access, rw, null, null);
        h.beginMethod();
        rw.visitVarInsn(Opcodes.ILOAD, 0);
        rw.visitInsn(Opcodes.ICONST_2);
        rw.visitInsn(Opcodes.IMUL);
        // At this point ILOAD 0, ICONST_2 and IMUL have left 21*2 = 42 on the stack. The exit code
        // inserted here must leave it in place, which is why every run expects 42.
        h.setStackSize(Opcodes.IRETURN);
        rw.visitInsn(Opcodes.IRETURN);
        rw.visitMaxs(0, 0);
        rw.visitEnd();
        Class<?> c = MethodHandles.lookup().defineClass(cw.toByteArray());
        return (Integer) c.getMethod("twice", int.class).invoke(null, 21);
    }

    @Test
    public void parametersBecomeConstantsAndAnEarlyReturnLeavesTheMethod() throws Exception {
        seen.clear();
        // Exit id 5 yields one entry list [42, true, null, 3000000000L, 2.5f] followed by [5]. Id
        // 7 drops the exit entry. ExitOnly has no entry method, so it records only [5].
        assertEquals(42, run(Template.class, 5));
        assertEquals(Arrays.asList(Arrays.asList(42, true, null, 3000000000L, 2.5f), Arrays.asList(5)), seen);
        seen.clear();
        assertEquals(42, run(Template.class, 7));
        assertEquals(Arrays.asList(Arrays.asList(42, true, null, 3000000000L, 2.5f)), seen);
        seen.clear();
        assertEquals(42, run(ExitOnly.class, 5));
        assertEquals(Arrays.asList(Arrays.asList(5)), seen);
    }
}
