/*
 * Weaves interceptor calls into one method as ASM streams it. The constructor picks the bindings
 * that contain a point matching this method. onMethodEnter boxes the arguments and calls each
 * binding's begin hook, keeping the returned state in a new local. onMethodExit calls the end
 * hooks in reverse order before each normal return, and visitMaxs adds a catch-all handler over
 * the body that does the same for a throw and then rethrows. Delegating bindings go through the
 * safe* entry points with a registry id, the others through the plain ones with a class name. The
 * *Insn methods write to the next visitor directly; the state methods only read the stored
 * CacheState.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.asm501.org.objectweb.asm.MethodVisitor;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.commons.AdviceAdapter;
import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.fenvetra.ee.agent.appagent.services.bciengine.CacheState;
import com.fenvetra.ee.agent.appagent.services.bciengine.StateListener;

/**
 * Rewrites a method's code. Inlined code is written with the *Insn methods: straight to the next visitor, its
 * locals being the ones newLocal gave out.
 */
public class MethodRewriter extends AdviceAdapter implements StateListener
{
	/**
	 * Owner of the static begin and end entry points that every woven call targets.
	 */
	private static final String BOOT = "com/fenvetra/ee/agent/appagent/entrypoint/bciengine/BaseMethodInterceptorDelegatorBoot";
	private static final Type OBJECT = Type.getType(Object.class);
	/**
	 * Set by onStateChanged; while it is null, the state getters return false or 0.
	 */
	private CacheState state;
	// the interceptors bound to this method (fast and other), and the locals the woven code keeps
	private final InterceptorDescriptor[] bound;
	private String className;
	private String methodName;
	/**
	 * Locals given out in onMethodEnter: the boxed argument array, the boxed return value and the
	 * thrown throwable.
	 */
	private int paramsLocal, returnLocal, thrownLocal;
	/**
	 * One local per binding, holding what its begin hook returned; it stays null unless
	 * onMethodEnter found bindings, which is what onMethodExit and visitMaxs test before weaving.
	 */
	private int[] stateLocals;
	/**
	 * Marks the first instruction after the begin calls, so the woven handler does not cover the
	 * begin calls themselves.
	 */
	private final Label bodyStart = new Label();

	/**
	 * Has no bindings and an empty method name, so nothing is woven; the rewriter only forwards
	 * and offers the *Insn and newLocal helpers.
	 */
	public MethodRewriter(int access, String desc, MethodVisitor mv)
	{
		super(Opcodes.ASM5, mv, access, "", desc);
		bound = new InterceptorDescriptor[0];
	}

	/**
	 * Weaves calls of the interceptors the points bind to this method in at its entry, at each return and in a
	 * handler around its body that ends the call with whatever is thrown out of it and throws that on.
	 */
	public MethodRewriter(ClassVisitor visitor, MethodVisitor mv, int access, String name, String desc,
			String[] exceptions, String signature, String className, AgentContext agentContext,
			InstrumentationPoint[] transforms, boolean inlineJsr, boolean verbose)
	{
		super(Opcodes.ASM5, mv, access, name, desc);
		// Stored dotted for the hook arguments; argumentFrame turns it back into an internal name.
		this.className = className.replace('/', '.');
		this.methodName = name;
		// Each point's matcher is tested on this method's access, static flag, name, descriptor,
		// signature and exceptions.
		MethodInfo info = new MethodInfo(access, (access & ACC_STATIC) != 0, name, desc, signature, exceptions, null);
		List<InterceptorDescriptor> found = new ArrayList<InterceptorDescriptor>();
		for (InstrumentationPoint point : transforms) {
			if (!point.getMatcher().getMatcher().matches(info)) continue;
			InterceptorDescriptor d;
			// Bindings are read from index 0 until findBinding returns null. A binding is added
			// once even if several matching points belong to it, and the first-found order fixes
			// the order of the begin calls.
			for (int i = 0; (d = agentContext.findBinding(i)) != null; i++) {
				if (Arrays.asList(d.getInterceptors()).contains(point) && !found.contains(d)) found.add(d);
			}
		}
		bound = found.toArray(new InterceptorDescriptor[found.size()]);
	}

	/** The interceptors woven into this method. */
	public InterceptorDescriptor[] getBound()
	{
		return bound;
	}

	private void loadInstance()
	{
		// A static method has no this, so null is passed as the instance.
		if ((methodAccess & ACC_STATIC) != 0) visitInsn(ACONST_NULL);
		else visitVarInsn(ALOAD, 0);
	}

	/** A fast interceptor is named by its registry id, another by its class name; then the binding's order. */
	private void pushInterceptor(InterceptorDescriptor d)
	{
		// Either way two values go on the stack, matching the first two parameters of the hook
		// descriptors: (I, I) for a delegating binding, (String, I) for the others.
		if (d.isDelegating()) push(d.getRegistryId()); else push(d.getClassName());
		push(d.getOrder());
	}

	@Override
	protected void onMethodEnter()
	{
		// Without bindings the method is left as it was: no new locals and no handler.
		if (bound.length == 0) return;
		// loadArgArray boxes every argument into one new Object[], which all begin and end calls
		// share.
		loadArgArray();
		paramsLocal = newLocal(Type.getType(Object[].class));
		storeLocal(paramsLocal);
		returnLocal = newLocal(OBJECT);
		thrownLocal = newLocal(Type.getType(Throwable.class));
		// Both locals must hold a value before any path reaches the end hooks, or the verifier
		// rejects loading them; null then means no return value or nothing thrown.
		visitInsn(ACONST_NULL);
		storeLocal(returnLocal);
		visitInsn(ACONST_NULL);
		storeLocal(thrownLocal);
		stateLocals = new int[bound.length];
		for (int i = 0; i < bound.length; i++) {
			pushInterceptor(bound[i]);
			// A constructor passes null here in place of the instance, although its end calls do
			// load this.
			if (methodName.equals("<init>")) visitInsn(ACONST_NULL); else loadInstance();
			push(className);
			push(methodName);
			loadLocal(paramsLocal);
			// For a delegating binding with id 3, order 1, on method foo, the stack is 3, 1,
			// instance, class name, "foo", argument array; the Object the hook returns is the
			// state later passed to its end hook.
			if (bound[i].isDelegating()) visitMethodInsn(INVOKESTATIC, BOOT, "safeOnMethodBegin",
					"(IILjava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			else visitMethodInsn(INVOKESTATIC, BOOT, "onMethodBegin",
					"(Ljava/lang/String;ILjava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;)Ljava/lang/Object;", false);
			stateLocals[i] = newLocal(OBJECT);
			storeLocal(stateLocals[i]);
		}
		mark(bodyStart);
	}

	@Override
	protected void onMethodExit(int opcode)
	{
		// a throw, the method's own or a callee's, is ended by the handler that visitMaxs adds
		if (bound.length == 0 || stateLocals == null || opcode == ATHROW) return;
		// For a value return, the return value is on top of the stack. It is duplicated (dup2 for
		// long and double, which take two slots), boxed and stored, and the original copy is left
		// for the return instruction.
		if (opcode != RETURN) {
			Type ret = Type.getReturnType(methodDesc);
			if (ret.getSize() == 2) dup2(); else dup();
			box(ret);
			storeLocal(returnLocal);
		}
		// A void return leaves returnLocal null for the end hooks.
		callEnds();
	}

	@Override
	public void visitMaxs(int maxStack, int maxLocals)
	{
		// Set only when onMethodEnter wove begin calls, so a method without bindings gets no
		// handler.
		if (stateLocals != null) {
			// registered last, so that the method's own handlers come first
			Label handler = new Label();
			// A null type catches every Throwable, from the body start up to the handler.
			visitTryCatchBlock(bodyStart, handler, handler, null);
			mark(handler);
			// the frame there (for writers that don't compute frames): the arguments, then the woven locals
			Object[] arguments = argumentFrame();
			// The frame lists the argumentFrame entries as its locals and one stack item, the
			// caught Throwable.
			visitFrame(F_NEW, arguments.length, arguments, 1, new Object[] {"java/lang/Throwable"});
			// The throwable stays on the stack for the rethrow after a copy is stored for the end
			// hooks.
			dup();
			storeLocal(thrownLocal);
			callEnds();
			// Written to mv directly, past the adapter, so onMethodExit does not see this throw.
			mv.visitInsn(ATHROW);
		}
		super.visitMaxs(maxStack, maxLocals);
	}

	private Object[] argumentFrame()
	{
		List<Object> locals = new ArrayList<Object>();
		// An instance method's first local is this, typed as the owner class.
		if ((methodAccess & ACC_STATIC) == 0) locals.add(className.replace('.', '/'));
		for (Type t : Type.getArgumentTypes(methodDesc)) {
			// Each argument takes one frame entry, even long and double, as in ASM's visitFrame;
			// boolean, byte, char, short and int all map to INTEGER.
			switch (t.getSort()) {
			case Type.FLOAT: locals.add(FLOAT); break;
			case Type.LONG: locals.add(LONG); break;
			case Type.DOUBLE: locals.add(DOUBLE); break;
			// Arrays are named by descriptor (for example [I) and objects by internal name (for
			// example java/lang/String).
			case Type.ARRAY: locals.add(t.getDescriptor()); break;
			case Type.OBJECT: locals.add(t.getInternalName()); break;
			default: locals.add(INTEGER);
			}
		}
		return locals.toArray();
	}

	private void callEnds()
	{
		// Runs in reverse of the begin order, so the first interceptor entered is the last one
		// ended.
		for (int i = bound.length - 1; i >= 0; i--) {
			pushInterceptor(bound[i]);
			// A non-delegating end call gets only the name and order, its state, the throwable and
			// the return value.
			if (!bound[i].isDelegating()) {
				loadLocal(stateLocals[i]);
				loadLocal(thrownLocal);
				loadLocal(returnLocal);
				visitMethodInsn(INVOKESTATIC, BOOT, "onMethodEnd",
						"(Ljava/lang/String;ILjava/lang/Object;Ljava/lang/Throwable;Ljava/lang/Object;)V", false);
				continue;
			}
			// A delegating end call also gets the instance, the class and method names and the
			// argument array again.
			loadInstance();
			push(className);
			push(methodName);
			loadLocal(paramsLocal);
			loadLocal(stateLocals[i]);
			loadLocal(thrownLocal);
			loadLocal(returnLocal);
			visitMethodInsn(INVOKESTATIC, BOOT, "safeOnMethodEnd",
					"(IILjava/lang/Object;Ljava/lang/String;Ljava/lang/String;[Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Throwable;Ljava/lang/Object;)V", false);
		}
	}

	public void onStateChanged(CacheState state)
	{
		this.state = state;
	}

	/** Simple methods (see ChecksumMethodNode) are not worth timing. */
	public boolean isTransformSuppressed()
	{
		// True only once a state has been received and that state reports itself expired.
		return state != null && state.isExpired();
	}

	public long getOwnerInfo()
	{
		// Gives 0 when no state has been received; getMethodInfo below does the same.
		return state != null ? state.getLastAccessTime() : 0L;
	}

	public long getMethodInfo()
	{
		return state != null ? state.getCreatedTime() : 0L;
	}

	public int getLocalCount()
	{
		// nextLocal from ASM's LocalVariablesSorter: one past the highest local slot given out so
		// far.
		return nextLocal;
	}

	public void insn(int opcode)
	{
		mv.visitInsn(opcode);
	}

	public void intInsn(int opcode, int operand)
	{
		mv.visitIntInsn(opcode, operand);
	}

	public void varInsn(int opcode, int local)
	{
		// Bypasses the adapter's remapping, so the local is used exactly as given and must be an
		// index that newLocal returned.
		mv.visitVarInsn(opcode, local);
	}

	public void typeInsn(int opcode, String type)
	{
		mv.visitTypeInsn(opcode, type);
	}

	public void fieldInsn(int opcode, String owner, String name, String desc)
	{
		mv.visitFieldInsn(opcode, owner, name, desc);
	}

	public void methodInsn(int opcode, String owner, String name, String desc)
	{
		// The interface flag is true only for INVOKEINTERFACE.
		mv.visitMethodInsn(opcode, owner, name, desc, opcode == Opcodes.INVOKEINTERFACE);
	}

	public void jumpInsn(int opcode, Label label)
	{
		mv.visitJumpInsn(opcode, label);
	}

	public void placeLabel(Label label)
	{
		mv.visitLabel(label);
	}

	public void ldcInsn(Object value)
	{
		mv.visitLdcInsn(value);
	}

	public void iincInsn(int local, int increment)
	{
		mv.visitIincInsn(local, increment);
	}

	public void tableSwitchInsn(int min, int max, Label dflt, Label[] labels)
	{
		mv.visitTableSwitchInsn(min, max, dflt, labels);
	}

	public void lookupSwitchInsn(Label dflt, int[] keys, Label[] labels)
	{
		mv.visitLookupSwitchInsn(dflt, keys, labels);
	}

	public void multiANewArrayInsn(String desc, int dims)
	{
		mv.visitMultiANewArrayInsn(desc, dims);
	}

	/**
	 * Registered directly on the next visitor, so this handler is ordered among the others only by
	 * when this call is made.
	 */
	public void tryCatchBlock(Label start, Label end, Label handler, String type)
	{
		mv.visitTryCatchBlock(start, end, handler, type);
	}
}
