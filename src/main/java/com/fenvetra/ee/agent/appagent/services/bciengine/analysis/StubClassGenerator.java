/*
 * Builds a class that can be defined even when it lacks some methods of a reference class. It
 * reads the class named by the superclass's newClassName through a given loader and adds a method
 * that throws UnsupportedOperationException for each declared method of targetClass it does not
 * have. prepare() produces these bytes and defines them in an IAgentClassLoader under this class's
 * own protection domain. Static initialization builds a three-entry string table, the exception's
 * internal name and that protection domain before any instance exists.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.InsnList;
import com.fenvetra.asm501.org.objectweb.asm.tree.InsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LdcInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TypeInsnNode;
import com.fenvetra.ee.agent.appagent.IAgentClassLoader;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassLoaderHook;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.lang.reflect.Method;
import java.security.ProtectionDomain;

public class StubClassGenerator
        extends AbstractClassRemapper
        implements ClassLoaderHook {

    /**
     * Internal name of UnsupportedOperationException, used both for creating the exception and in
     * each stub's throws clause.
     */
    private static final String unsupportedExceptionName;
    /**
     * Its declared methods, private ones included and inherited ones excluded, form the set each
     * generated class must provide.
     */
    private Class<?> targetClass;
    private ClassNode classNode;
    private static final ProtectionDomain protectionDomain;
    /**
     * Entry 0 formats the console line, entry 1 the exception message and entry 2 is the method
     * name passed to INVOKESPECIAL.
     */
    private static final String[] encodedStrings;

    static {
        // Decode the string table
        String[] decoded = new String[3];
        char[] chars = "".toCharArray();
        int length = chars.length;
        char[] copy = chars;
        for (int index = 0; (length
                = length) > index; index++) {
            char[] source = copy;
            int position = index;
            char ch = source[position];
            int key;
            // Key chosen by position mod 5; the same five keys are repeated in all three blocks
            // below.
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 123;
                    break;
            }
            source[position] = (char) (ch ^ key);
        }
        String text = new String(copy).intern();
        int lengthAfter = length;
        decoded[0] = text;
        char[] chars2 = "".toCharArray();
        int length2 = chars2.length;
        char[] copy2 = chars2;
        for (int index2 = 0; (length2
                = length2) > index2; index2++) {
            char[] source2 = copy2;
            int position2 = index2;
            char ch2 = source2[position2];
            int key2;
            switch (index2 % 5) {
                case 0:
                    key2 = 83;
                    break;
                case 1:
                    key2 = 112;
                    break;
                case 2:
                    key2 = 70;
                    break;
                case 3:
                    key2 = 86;
                    break;
                default:
                    key2 = 123;
                    break;
            }
            source2[position2] = (char) (ch2 ^ key2);
        }
        String text2 = new String(copy2).intern();
        int lengthAfter2 = length2;
        decoded[1] = text2;
        char[] chars3 = "".toCharArray();
        int length3 = chars3.length;
        char[] copy3 = chars3;
        for (int index3 = 0; (length3
                = length3) > index3; index3++) {
            char[] source3 = copy3;
            int position3 = index3;
            char ch3 = source3[position3];
            int key3;
            switch (index3 % 5) {
                case 0:
                    key3 = 83;
                    break;
                case 1:
                    key3 = 112;
                    break;
                case 2:
                    key3 = 70;
                    break;
                case 3:
                    key3 = 86;
                    break;
                default:
                    key3 = 123;
                    break;
            }
            source3[position3] = (char) (ch3 ^ key3);
        }
        String text3 = new String(copy3).intern();
        int lengthAfter3 = length3;
        decoded[2] = text3;
        encodedStrings = decoded;
        unsupportedExceptionName = Type.getInternalName(UnsupportedOperationException.class);
        // Every generated class is defined with this single domain, taken from StubClassGenerator
        // itself.
        protectionDomain = loadProtectionDomain();
    }

    public StubClassGenerator(String name, Class<?> targetClass) {
        super(name);
        this.targetClass = targetClass;
    }

    /**
     * The loader must implement IAgentClassLoader, otherwise the cast throws ClassCastException;
     * bytes are fully generated before the class is defined.
     */
    public void prepare(ClassLoader loader) {
        byte[] bytes = getTransformedBytes(loader);
        ((IAgentClassLoader) loader).defineGeneratedClass(newClassName, bytes, protectionDomain);
    }

    public byte[] getTransformedBytes(ClassLoader loader) {
        classNode = readClassNode(newClassName, loader);
        addStubMethods();
        // Frames are computed only for class version 50 (Java 6) or later, since earlier class
        // files carry no stack map frames; maxima are always recomputed.
        int flags = classNode.version >= Opcodes.V1_6 ? ClassWriter.COMPUTE_FRAMES : 0;
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS | flags);
        classNode.accept(writer);
        return writer.toByteArray();
    }

    /**
     * A method counts as present when name, argument types, masked modifiers and return type all
     * match. Example: if targetClass declares String foo(int) and the class lacks it, a stub with
     * descriptor (I)Ljava/lang/String; is appended.
     */
    private void addStubMethods() {
        boolean singleIteration = AgentRuntimeFlags.singleIteration;
        Method[] declaredMethods = targetClass.getDeclaredMethods();
        int length = declaredMethods.length;
        int index = 0;
        while (index < length) {
            Method method = declaredMethods[index];
            Type returnType = Type.getReturnType(method);
            Type[] argumentTypes = Type.getArgumentTypes(method);
            if (findMethod(classNode.methods, method.getName(), argumentTypes, method.getModifiers() & ACCESS_MASK, returnType) == null) {
                MethodNode node = createStubMethod(method.getName(), method.getModifiers(), argumentTypes, returnType);
                if (node != null) {
                    classNode.methods.add(node);
                }
            }
            index++;
            if (singleIteration) {
                break;
            }
        }
    }

    // Builds a method whose body throws UnsupportedOperationException
    private MethodNode createStubMethod(String methodName, int access, Type[] argumentTypes,
                                        Type returnType) {
        String methodDescriptor = Type.getMethodDescriptor(returnType, argumentTypes);
        // Clearing ABSTRACT and NATIVE lets the method carry a body, e.g. public abstract (0x0401)
        // becomes public (0x0001); the exception is also declared in the throws clause.
        MethodNode node = new MethodNode(access & ~(Opcodes.ACC_ABSTRACT | Opcodes.ACC_NATIVE), methodName, methodDescriptor, null, new
                String[]{unsupportedExceptionName});
        InsnList instructions = node.instructions;
        // The sequence NEW, DUP, LDC message, INVOKESPECIAL (String) constructor, ATHROW leaves
        // one initialized exception on the stack and throws it. No return instruction is needed
        // whatever the return type.
        instructions.add(new TypeInsnNode(Opcodes.NEW, unsupportedExceptionName));
        instructions.add(new InsnNode(Opcodes.DUP));
        instructions.add(new LdcInsnNode(String.format(encodedStrings[1], methodName)));
        instructions.add(new MethodInsnNode(Opcodes.INVOKESPECIAL, unsupportedExceptionName, encodedStrings[2], Type.getMethodDescriptor(Type.VOID_TYPE,
                new Type[]{Type.getType(String.class)})));
        instructions.add(new InsnNode(Opcodes.ATHROW));
        // Prints one line to standard output for every stub added.
        System.out.println(String.format(encodedStrings[0], methodName, methodDescriptor, newClassName));
        return node;
    }

    private static ProtectionDomain loadProtectionDomain() {
        return StubClassGenerator.class.getProtectionDomain();
    }
}
