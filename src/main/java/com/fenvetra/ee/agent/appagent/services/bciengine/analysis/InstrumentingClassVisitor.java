/*
 * An ASM class visitor that forwards a class to the next visitor and decides, at the first method,
 * which instrumentation points apply. The constructor stores the target, class context, candidate
 * points and extra rules, and picks up any saved EnclosingMethod attribute. visit records the
 * superclass and interfaces, and visitAnnotation records class annotations. The first visitMethod
 * builds a MethodDescriptor from these, filters the points and applies the rules once. After that,
 * each eligible method is wrapped in a rewriting chain, and methods with bound interceptors are
 * recorded in an InterceptorRegistry.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.AnnotationVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Attribute;
import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.FieldVisitor;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.commons.JSRInlinerAdapter;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.ClassAttribute$AttributeType;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.ClassAttributeEntry;
import com.fenvetra.ee.agent.appagent.services.bciengine.attributes.EnclosingMethodAttribute;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AnnotationSpec;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.util.string.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class InstrumentingClassVisitor extends ClassVisitor {
    private final AgentContext agentContext;
    private final ClassIdentity target;
    private final ClassContext classSpec;
    /**
     * Starts as the candidate set and is replaced by the filtered set on the first visitMethod.
     */
    private InstrumentationPoint[] transforms;
    private final Rule[] extraRules;
    private String superName;
    private String[] interfaces;
    private final List<AnnotationSpec> annotationSpecs;
    private boolean isInterfaceType;
    /**
     * Guards the one-time filtering and rule application in visitMethod.
     */
    private boolean methodsPrepared;
    /**
     * Set once in visitMethod preparation; when false, methods pass through unwrapped.
     */
    private boolean rewriteMethods;
    private boolean forceEnabled;
    private final InterceptorRegistry referenceTable;
    private final boolean inlineJsr;
    /**
     * True while a saved EnclosingMethod attribute still has to be emitted; any visitOuterClass
     * call clears it.
     */
    private boolean hasEnclosingMethod;
    private final boolean readEnclosingMethod;
    private EnclosingMethodAttribute enclosingMethod;
    private boolean verbose;

    /**
     * Format strings and name patterns used by index: log formats, the class-name exclusion test
     * in visit, and the skipped method name in visitMethod.
     */
    private static final String[] messages;
    static {
        String[] m = new String[12];
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[0] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[1] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[2] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[3] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[4] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[5] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[6] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[7] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[8] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[9] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[10] = new String(chars).intern();
        }
        {
            final char[] chars = "".toCharArray();
            final int len = chars.length;
            for (int i = 0; len > i; i++) {chars[i] ^= (char) "-/\t;\r".charAt(i % 5);}
            m[11] = new String(chars).intern();
        }
        messages = m;
    }

    public InstrumentingClassVisitor(final ClassVisitor cv, final AgentContext agentContext,
            final ClassIdentity target, final ClassContext classSpec, final InstrumentationPoint[] transforms,
            final Rule[] extraRules, final boolean inlineJsr, final boolean readEnclosingMethod,
            final Collection<ClassAttributeEntry> classAttributes, final boolean verbose) {
        // Built against the ASM5 API, with cv as the delegate that receives forwarded events.
        super(Opcodes.ASM5, cv);
        final boolean alternateFlow = AgentRuntimeFlags.alternateFlow;

        this.agentContext = agentContext;
        this.target = target;
        this.classSpec = classSpec;
        this.transforms = transforms;
        this.extraRules = extraRules;
        annotationSpecs = new ArrayList<AnnotationSpec>();
        this.inlineJsr = inlineJsr;
        this.readEnclosingMethod = readEnclosingMethod;
        referenceTable = new InterceptorRegistry();
        // Must run after target, classSpec and readEnclosingMethod are assigned above, since it
        // reads all three.
        findEnclosingMethod(classAttributes);
        this.verbose = verbose;

        // Logs the candidate points when verbose; under alternateFlow only the first point is
        // logged.
        if (verbose && transforms != null && transforms.length > 0) {
            agentContext.getContext()
                    .info(String.format(messages[11], target.getClassName()));
            for (InstrumentationPoint transform : transforms) {
                agentContext.getContext()
                        .info(String.format(messages[9], transform));
                if(alternateFlow) break;
            }
        }
        if (verbose && extraRules != null && extraRules.length > 0) {
            agentContext.getContext()
                    .info(String.format(messages[10], target.getClassName()));
            for (Rule rule : extraRules) {
                agentContext.getContext()
                        .info(String.format(messages[9], rule));
                if(alternateFlow) break;
            }
        }
    }

    private void findEnclosingMethod(final Collection<ClassAttributeEntry> classAttributes) {
        final boolean alternateFlow = AgentRuntimeFlags.alternateFlow;
        // Only nested class names with a class definition and a non-null attribute list are
        // searched. The first EnclosingMethod entry is saved for later replay. Under alternateFlow
        // only the first entry is examined at all.
        if (readEnclosingMethod && NestedClassNames.isNested(target.getClassName()) && (classSpec != null)
                && (classSpec.getDefinition() != null) && (classAttributes != null)) {
            for (ClassAttributeEntry classAttributeEntry : classAttributes) {
                if (classAttributeEntry.getType() == ClassAttribute$AttributeType.EnclosingMethod) {
                    enclosingMethod = (EnclosingMethodAttribute) classAttributeEntry;
                    hasEnclosingMethod = true;
                    if(!alternateFlow) return;
                }
                if(alternateFlow) break;
            }
        }
    }

    @Override
    public void visitOuterClass(final String owner, final String name, final String desc) {
        super.visitOuterClass(owner, name, desc);
        // Clearing the flag here ensures the saved attribute is emitted at most once. This holds
        // whether the reader supplied an outer-class entry or emitEnclosingMethod replayed it, and
        // it also ends the replay, which calls this method.
        hasEnclosingMethod = false;
    }

    /**
     * Called at the start of each later callback, so the outer-class entry reaches the delegate
     * before annotations, attributes, inner classes, fields and methods. This matches the call
     * order ClassVisitor requires.
     */
    private void emitEnclosingMethod() {
        if ((hasEnclosingMethod) && (enclosingMethod != null)) {
            visitOuterClass(enclosingMethod.getOwner(), enclosingMethod.getName(), enclosingMethod.getDescriptor());
        }
    }

    @Override
    public void visit(final int version, final int access, final String name, final String signature,
            final String superName, final String[] interfaces) {
        // Saved before the name check, so visitMethod can still build its descriptor for an
        // excluded class.
        this.superName = superName;
        this.interfaces = interfaces;
        isInterfaceType = (access & Opcodes.ACC_INTERFACE) != 0;

        Logger2 logger = agentContext.getContext();

        // A class whose name contains messages[2] is not forwarded: cv.visit is never called for
        // it, and the exclusion is logged only when verbose.
        if (!messages[2].isEmpty() && name.contains(messages[2])) {
            if (verbose) {
                logger.info(String.format(messages[3], name));
            }
            return;
        }
        cv.visit(version, access, name, signature, superName, interfaces);

        if (verbose) {
            if (superName != null) {
                logger.info(String.format(messages[1], name, superName));
            }
            if (interfaces != null && interfaces.length > 0) {
                String is = StringUtils.joinArray(interfaces);
                logger.info(String.format(messages[0], name, is));
            }
        }
    }

    @Override
    public void visitAttribute(Attribute attr) {
        emitEnclosingMethod();
        super.visitAttribute(attr);
    }

    @Override
    public void visitInnerClass(final String name, final String outerName, final String innerName, final int access) {
        emitEnclosingMethod();
        super.visitInnerClass(name, outerName, innerName, access);
    }

    @Override
    public FieldVisitor visitField(final int access, final String name, final String desc, final String signature,
            final Object value) {
        emitEnclosingMethod();
        return super.visitField(access, name, desc, signature, value);
    }

    @Override
    public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {
        emitEnclosingMethod();
        // The annotation is forwarded first; the recorder wraps the returned visitor so the
        // annotation's contents land in annotationSpecs for the later MethodDescriptor. If the
        // delegate returns null, nothing is recorded.
        AnnotationVisitor annotationVisitor = cv.visitAnnotation(desc, visible);
        return (annotationVisitor != null) ? new AnnotationRecorder(annotationVisitor, desc, visible, annotationSpecs)
                : annotationVisitor;
    }

    @Override
    public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature,
            final String[] exceptions) {
        final boolean alternateFlow = AgentRuntimeFlags.alternateFlow;
        emitEnclosingMethod();

        // By the first method, the class header and class annotations have all been seen, so the
        // descriptor built here is complete.
        if (!methodsPrepared) {
            MethodDescriptor context = new MethodDescriptor(superName, interfaces, annotationSpecs
                    .toArray(new AnnotationSpec[annotationSpecs.size()]), classSpec);
            if (transforms.length > 0) {
                // filterTargets narrows the points to those applying to this class, and the result
                // replaces the field for every later method.
                transforms = agentContext.filterTargets(target, classSpec, context, transforms);
                if (verbose && transforms != null && transforms.length > 0) {
                    agentContext.getContext()
                            .info(String.format(messages[6],
                                    target.getClassName(), name, desc));
                    for (InstrumentationPoint transform : transforms) {
                        agentContext.getContext()
                                .info(String.format(messages[9], transform));
                        if(alternateFlow) break;
                    }
                }
            }
            if (extraRules.length > 0) {
                agentContext.applyRules(target, classSpec, context, extraRules);
            }
            methodsPrepared = true;
            // Rewriting is enabled when points remain and the class is not an interface. For an
            // interface, it is enabled only if JavaAgentBootExtension reports isJava18 as true.
            if (transforms.length > 0 && (!isInterfaceType || JavaAgentBootExtension.getInstance()
                    .isJava18())) {
                rewriteMethods = true;
            }
        }

        if (verbose) {
            String t = rewriteMethods ? messages[8] : messages[5];
            agentContext.getContext()
                    .info(String.format(messages[7], target.getClassName(), t, name, desc));
        }

        // With rewriting off, the delegate's visitor is returned as is, without JSR inlining.
        if (!rewriteMethods) {
            return cv.visitMethod(access, name, desc, signature, exceptions);
        }

        // Synthetic methods and the method named messages[4] get no rewriter, but they still
        // receive JSR inlining below.
        boolean isSynthetic = ((access & Opcodes.ACC_SYNTHETIC) != 0);
        boolean isSkippedMethod = name.equals(messages[4]);
        // The delegate is obtained first so the rewriter has a visitor to write its output to.
        MethodVisitor mv = cv.visitMethod(access, name, desc, signature, exceptions);
        if (!isSynthetic && !isSkippedMethod) {
            // chain the rewriting visitor in front of the delegate
            MethodRewriter rewriter = new MethodRewriter(this, mv, access, name, desc, exceptions, signature,
                    target.getClassName(), agentContext, transforms, inlineJsr, verbose);
            // Only methods with at least one bound interceptor enter the reference table, once by
            // name and descriptor and once with their interceptors.
            if (rewriter.getBound().length > 0) {
                addEntry(name, desc);
                addAttributedEntry(name, desc, rewriter.getBound());
            }
            // The rewriter is wrapped in a ChecksumMethodNode, which is handed the rewriter in two
            // roles along with the logger.
            mv = new ChecksumMethodNode(rewriter, rewriter, access, name, desc,
                    signature, exceptions, agentContext.getContext());
            // JSRInlinerAdapter goes outermost so JSR/RET subroutines are inlined before the rest
            // of the chain sees the method's code.
            if (inlineJsr) {
                return new JSRInlinerAdapter(mv, access, name, desc, signature, exceptions);
            }
            return mv;
        }

        if (inlineJsr) {
            return new JSRInlinerAdapter(mv, access, name, desc, signature, exceptions);
        }
        return mv;
    }

    public boolean isRewritten() {
        return rewriteMethods;
    }

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    public boolean isForceEnabled() {
        return forceEnabled;
    }

    public void setForceEnabled(boolean forceEnabled) {
        this.forceEnabled = forceEnabled;
    }

    InterceptorRegistry getReferenceTable() {
        return referenceTable;
    }

    void addEntry(final String name, final String desc) {
        referenceTable.addEntry(name, desc);
    }

    /**
     * Records a start and end line for the method with this name and descriptor in the reference
     * table.
     */
    void addMemberEntry(final String name, final String desc, final int startLine, final int endLine) {
        referenceTable.addRange(name, desc, startLine, endLine);
    }

    ClassIdentity getTarget() {
        return target;
    }

    /**
     * Stores the interceptors bound to a method, keyed by its name and descriptor.
     */
    void addAttributedEntry(final String name, final String desc, final InterceptorDescriptor[] interceptors) {
        referenceTable.addInterceptors(name, desc, interceptors);
    }
}
