/*
 * Checks the methods of one class with ASM's data-flow analysis, answering type hierarchy
 * questions from a ClassMetadataCache instead of loading classes. verify parses the class bytes
 * once into a ClassNode and gets the class's TypeDescriptor from the cache. It then runs a
 * TrackingAnalyzer over each method that has a body and an InterceptorRegistry entry. With
 * tracking on, registry-matched instructions are recorded first, and an analysis failure is
 * rethrown only if insnTracked is set at that moment; otherwise it is logged and the method
 * passes. merge, isAssignableFrom, getSuperClass and isInterface consult the cache, and types it
 * does not know count as not assignable.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AbstractInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.InsnList;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.Analyzer;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.AnalyzerException;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.BasicValue;
import com.fenvetra.asm501.org.objectweb.asm.tree.analysis.SimpleVerifier;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;
import com.fenvetra.ee.agent.util.Logger2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class FrameVerifier extends SimpleVerifier {
    static {
        // encoded message parts
        String[] values = new String[14];
        // Each text is rebuilt at class load through xorChars and xorString; strings holds the log
        // and exception message parts used below by fixed index.
        nullDescriptor = xorString(xorChars(""));
        values[0] = xorString(xorChars(""));
        values[1] = xorString(xorChars(""));
        values[2] = xorString(xorChars(""));
        values[3] = xorString(xorChars(""));
        values[4] = xorString(xorChars(""));
        values[5] = xorString(xorChars(""));
        values[6] = xorString(xorChars(""));
        values[7] = xorString(xorChars(""));
        values[8] = xorString(xorChars(""));
        values[9] = xorString(xorChars(""));
        values[10] = xorString(xorChars(""));
        values[11] = xorString(xorChars(""));
        values[12] = xorString(xorChars(""));
        values[13] = xorString(xorChars(""));
        strings = values;
        String nullName = xorString(xorChars(""));
        // An empty name leaves nullType null, and then no type equals it in isAssignableFrom.
        nullType = nullName.isEmpty() ? null : Type.getObjectType(nullName);
        // The cache instance is read once at class initialization and shared by every verifier.
        hierarchy = ClassMetadataCache.peekInstance();
    }

    private final byte[] classBytes;
    private final ClassLoader loader;
    private final Logger2 logger;
    /**
     * Set by each verify call and used in the warning text.
     */
    private TypeDescriptor classInfo;
    private static ClassMetadataCache hierarchy;
    /**
     * Parsed lazily from classBytes by getClassNode and then reused.
     */
    private ClassNode classNode;
    private static final Type nullType;
    private final static String nullDescriptor;
    /**
     * Limits the superclass walk in merge to 49 steps, because the loop pre-decrements before it
     * tests.
     */
    private static final int MAX_SUPER_DEPTH = 50;
    /**
     * Maps registry-matched instructions to their index among executable instructions; replaced
     * for each tracked method.
     */
    private Map<AbstractInsnNode, Integer> trackedInsns;
    /**
     * Whether the instruction last passed to setCurrentInsn is in trackedInsns.
     */
    private boolean insnTracked;
    private static final String[] strings;

    FrameVerifier(byte[] classBytes,
                  ClassLoader loader,
                  Logger2 logger) {
        this.classBytes = classBytes;
        this.loader = loader;
        this.logger = logger;
    }

    /**
     * Flags 0 means the whole class is read, including debug information and frames.
     */
    private ClassNode getClassNode() {
        if(classNode == null) {
            ClassReader reader = new ClassReader(classBytes);

            classNode = new ClassNode();

            reader.accept(classNode, 0);
        }

        return classNode;
    }

    /**
     * Analyzes the bytecode for this class and throws an AnalyzerException if there is a verification error in the
     * code.
     * @param registry interceptor registry to check if the method should be skipped or not
     * @param track keep track of frames that match interceptor logic
     * @throws com.fenvetra.asm501.org.objectweb.asm.tree.analysis.AnalyzerException if the method body cannot be verified
     */
    @SuppressWarnings({"SuspiciousMethodCalls"})
    void verify(InterceptorRegistry registry,
                boolean track) throws AnalyzerException {
        ClassNode node = getClassNode();

        if(node.methods == null) {
            return;
        }

        // Resolved before any method is analyzed, so classInfo is set by the time the warning
        // below is built.
        classInfo = hierarchy.transformInstance(node, loader);

        // One analyzer, bound to this verifier, is reused for every method of the class.
        Analyzer analyzer = new TrackingAnalyzer(this);

        for(Iterator i = node.methods.iterator(); i.hasNext();) {
            MethodNode method = (MethodNode) i.next();

            // no verifications for methods without a body or without registry entries
            if(method.instructions.size() <= 0 ||
                   !registry.hasEntry(method.name, method.desc)) {
                continue;
            }

            try {
                if(track) {
                    // Runs before analyze so that insnTracked can reflect this method's
                    // instructions.
                    trackInstructions(method, registry);
                }

                try {
                    analyzer.analyze(node.name, method);
                } catch(AnalyzerException e) {
                    // Rethrown when tracking is off, or when the last setCurrentInsn call marked a
                    // tracked instruction; a failure anywhere else in a tracked method is only
                    // logged.
                    if(insnTracked || !track) {
                        throw e;
                    }
                    // suppress the exception -- we just wont verify this method since we couldn't track it
                    logger.debug(strings[10] + e.toString() + strings[9]);
                }

                logger.debug(strings[11] +
                    method.name + strings[6] + method.desc + strings[13] + node.name + strings[7]);
            } catch(AnalyzerException e) {
                logger.warn(strings[5] + e.toString() + strings[8]
                    + method.name + strings[4] + method.desc + strings[12] + classInfo.getName());
                // Logging and rethrowing ends verify, so the remaining methods of the class are
                // not checked.
                throw e;
            }
        }
    }

    /**
     * Track the interceptor matching frames in order to ignore stack trace and skip verification if we can't find local
     * inheritance
     * @param method method to iterate
     * @param registry interceptor registry
     * @return map of keeping index to node
     */
    private Map<AbstractInsnNode, Integer> trackInstructions(MethodNode method,
                                                             InterceptorRegistry registry) {
        // Rebuilt on each call, so entries from a previous method never match.
        trackedInsns = new HashMap<AbstractInsnNode, Integer>();

        InsnList insns = method.instructions;

        Iterator i = insns.iterator();
        AbstractInsnNode insn;
        // Starts at -1 so the first counted instruction gets index 0; for example, [Label,
        // LineNumber, ALOAD 0, Label, INVOKEVIRTUAL] gives ALOAD index 0 and INVOKEVIRTUAL index
        // 1, and only those that matchesFlag accepts are stored.
        int idx = -1;

        while(i.hasNext()) {
            insn = (AbstractInsnNode) i.next();

            // ignore labels, frames and line numbers
            if(insn.getType() == AbstractInsnNode.LABEL ||
               insn.getType() == AbstractInsnNode.FRAME ||
               insn.getType() == AbstractInsnNode.LINE) {
                continue;
            }

            idx++;

            if(registry.matchesFlag(method.name, method.desc, idx)) {
                trackedInsns.put(insn, idx);
            }
        }

        return trackedInsns;
    }

    protected boolean isInterface(Type t) {
        AnnotatedClassNode cls = hierarchy.fromType(t, loader);

        // A type missing from the cache is treated as a class, not an interface.
        return cls == null ? false : cls.isInterface();
    }

    protected Type getSuperClass(Type t) {
        AnnotatedClassNode cls = hierarchy.fromType(t, loader);

        if(cls != null) {
            // The node's getOuter result is used as the superclass. A type unknown to the cache,
            // or a node with no outer node, yields null, which ends the walk in merge.
            cls = (AnnotatedClassNode) cls.getOuter();

            return cls != null ? cls.getType() : null;
        } else {
            return null;
        }
    }

    @Override
    protected boolean isAssignableFrom(Type t, Type u) {
        // A reference type paired with a primitive is never assignable; two non-reference types
        // fall back to SimpleVerifier's own rule.
        if(t.getSort() == Type.ARRAY || t.getSort() == Type.OBJECT) {
            if(u.getSort() != Type.ARRAY && u.getSort() != Type.OBJECT) {
                return false;
            }
        } else if(u.getSort() == Type.ARRAY || u.getSort() == Type.OBJECT) {
            return false;
        } else {
            return super.isAssignableFrom(t, u);
        }

        // UNKNOWN classes are not assignable
        boolean verified = false;

        // Equal types pass without consulting the cache.
        if(t.equals(u)) {
            verified = true;
        }// everything is assignable with null type
        else if(u.equals(nullType)) {
            verified = true;
        } else {
            AnnotatedClassNode t2 = hierarchy.fromType(t, loader);
            AnnotatedClassNode u2 = hierarchy.fromType(u, loader);

            if(t2 != null && u2 != null) {
                // If either side is an array the pair is accepted; otherwise isSameAs on the two
                // cache nodes decides.
                verified = t2.isArray() || u2.isArray() || t2.isSameAs(u2);
            } else {
                // The message names whichever side the cache could not resolve, and the result
                // stays false.
                logger.debug(strings[2] + u.toString() + strings[1] + t.toString() + strings[0]
                    + (t2 == null ? t.toString() : u.toString()));
            }
        }

        return verified;
    }

    protected Class getClass(Type type) {
        // Loading classes through reflection is refused; hierarchy questions must be answered by
        // the overrides in this class.
        throw new RuntimeException(strings[3]);
    }

    /**
     * Combines two values at a control-flow join. When neither reference type accepts the other,
     * it walks up from t. At each step, if t is an interface, each of its interfaces is tried
     * against u, and then t moves to its superclass. The first type that accepts u becomes the
     * merged value, and if none is found within the depth limit the result is REFERENCE_VALUE.
     */
    public BasicValue merge(BasicValue v,
                            BasicValue v2) {
        // Equal values, including two identical primitives, merge to v unchanged.
        if(!v.equals(v2)) {
            Type t = v.getType();
            Type u = v2.getType();

            if(t != null && (t.getSort() == Type.OBJECT || t.getSort() == Type.ARRAY) &&
               u != null && (u.getSort() == Type.OBJECT || u.getSort() == Type.ARRAY)) {
                // special corner cases
                if(nullDescriptor.equals(t.getDescriptor())) {
                    // A value whose descriptor equals nullDescriptor yields the other value
                    // unchanged.
                    return v2;
                } else if(nullDescriptor.equals(u.getDescriptor())) {
                    return v;
                } else if(isAssignableFrom(t, u)) {
                    return v;
                } else if(isAssignableFrom(u, t)) {
                    return v2;
                } else {
                    int i = MAX_SUPER_DEPTH;
                    // walk up the inheritance tree at most MAX_SUPER_DEPTH levels
                    while(--i > 0 && t != null) {
                        if(isInterface(t)) {
                            Type[] interfaces = getInterfaceTypes(t);

                            for(int j = 0, n = interfaces.length; j
                                < n; ++j) {
                                if(isAssignableFrom(interfaces[j], u)) {
                                    return newValue(interfaces[j]);
                                }
                            }
                        }

                        // A null superclass ends the loop before the depth limit is reached.
                        t = getSuperClass(t);

                        if(t != null && isAssignableFrom(t, u)) {
                            return newValue(t);
                        }
                    }

                    // No common type was found within the depth limit, so only a generic reference
                    // is known.
                    return BasicValue.REFERENCE_VALUE;
                }
            } else {
                // Differing values where either is not a reference, or has a null type, merge to
                // UNINITIALIZED_VALUE, which marks the slot unusable.
                return BasicValue.UNINITIALIZED_VALUE;
            }
        } else {
            return v;
        }
    }

    /**
     * Returns the cache's interface nodes as Types in their stored order, or null when t is not in
     * the cache.
     */
    private Type[] getInterfaceTypes(Type t) {
        Type[] ifaces = null;
        AnnotatedClassNode cls = hierarchy.fromType(t, loader);

        if(cls != null) {
            AnnotatedClassNode[] extIfaces = cls.getInterfaceInfos();
            ifaces = new Type[extIfaces.length];

            for(int i = 0; i
                < extIfaces.length; i++) {
                ifaces[i] = extIfaces[i].getType();
            }

            return ifaces;
        } else {
            return ifaces;
        }
    }

    void setCurrentInsn(AbstractInsnNode insn) {
        // False when no method has been tracked yet.
        insnTracked = trackedInsns != null ? trackedInsns.get(insn) != null : false;
    }

    /**
     * Transforms chars in place with a key picked by position modulo 5, then returns the interned
     * result.
     */
    private static String xorString(char[] chars) {
        int length = chars.length;
        for(int i = 0; length > i; i++) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 3 ? ' ' : (i % 5 == 1 ? '\005' : (i % 5 == 4 ? 's' : (i % 5 == 0 ? '-' : (i % 5 == 2 ? 'H' : 115))))));
        }
        return (new String(chars)).intern();
    }

    private static char[] xorChars(String value) {
        char[] chars = value.toCharArray();
        // A one-character input gets one extra transformation of its first character before
        // xorString runs.
        if (chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x73);
        return chars;
    }
}
