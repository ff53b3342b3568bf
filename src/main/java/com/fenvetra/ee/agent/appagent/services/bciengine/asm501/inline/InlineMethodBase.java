/*
 * Holds the per-method state for inlining a template into one target method. initMethod records
 * the target and its argument types, beginMethod writes the prologue, and setStackSize is called
 * for each opcode to record it, set the return and throw flags, and write that opcode's sequence.
 * Instructions read this state back through the context getters while they emit. An emitter
 * failure sets failed and is logged, not thrown. Extra locals are allocated lazily, at most once
 * each.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciException;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineMarker;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ValueTypeInfo;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.Logger2;

public abstract class InlineMethodBase implements InlineMethodContext, BciEngineMarker
{
	protected String className;
	
	protected String methodName;
	
	protected String methodDesc;
	
	protected int access;
	
	protected MethodRewriter methodVisitor;
	
	protected InterceptorDescriptor transformContext;
	
	protected BaseInlineInterceptor transformer;
	
	/**
	 * Set when any prologue or opcode sequence throws BciException; nothing here clears it again.
	 */
	protected boolean failed;
	
	/**
	 * True only while the current opcode is ARETURN and returnSlot has been set; read through
	 * isVoidReturn.
	 */
	protected boolean areturnHandled;
	
	/**
	 * True only while the current opcode is ATHROW and firstLocal has been set; read through
	 * isThrowHandled.
	 */
	protected boolean athrowHandled;
	
	/**
	 * Stored by setMaxLocals and returned by getThrowableSlot; -1 means it was never set.
	 */
	protected int returnSlot = -1;
	
	/**
	 * Throwable local allocated by the first getMaxStack call; -1 until then.
	 */
	protected int throwableSlot = -1;
	
	/**
	 * maxStack is stored by setOpcodeOffset; firstLocal is stored by setLocalCount and returned by
	 * getReturnSlot.
	 */
	protected int maxStack, firstLocal = -1;
	
	/**
	 * Local allocated by the first addLocal call and returned by getMaxLocals; -1 until then.
	 */
	protected int localSlot = -1;
	
	protected int opcode;
	
	protected Type[] argumentTypes;
	
	protected Logger2 errorReporter;
	
	protected InlineMethodBase(BaseInlineInterceptor context)
	{
		this.transformer = context;
	}
	
	
	public void initMethod(String className, String methodName, String methodDesc, int access,
			MethodRewriter methodVisitor, InterceptorDescriptor context,
			Logger2 errorReporter)
	{
		boolean inlineFlowFlag = AgentRuntimeFlags.inlineFlowFlag;
		// Internal names arrive with slashes and are stored with dots, so java/lang/String becomes
		// java.lang.String.
		this.className = className.replace('/', '.');
		this.methodName = methodName;
		this.methodDesc = methodDesc;
		this.access = access;
		this.methodVisitor = methodVisitor;
		this.transformContext = context;
		this.errorReporter = errorReporter;
		// Parsed with ASM's Type, so the descriptor (ILjava/lang/String;)V yields two types, int
		// and String.
		argumentTypes = Type.getArgumentTypes(methodDesc);
		
		
		if (inlineFlowFlag)
		{
			AgentRuntimeFlags.constructedCount++;
		}
	}
	
	
	
	public int getLocalCount()
	{
		// Returns the descriptor's registry id, not a count taken from the method.
		return transformContext.getRegistryId();
	}
	
	
	protected abstract InlineSequence createPrologueEmitter();
	
	
	protected abstract InlineSequence createOpcodeEmitter(int opcode);
	
	
	public abstract ValueTypeInfo[] getLocalVariables();
	
	
	public abstract void setLocalSlots(int[] slots);
	
	
	public void beginMethod()
	{
		try
		{
			// If executeAll throws, emitAll is skipped and nothing from this sequence is written.
			InlineSequence emitter = createPrologueEmitter();
			if (emitter != null)
			{
				emitter.executeAll();
				emitter.emitAll(methodVisitor);
			}
		}
		catch (BciException ex)
		{
			failed = true;
			errorReporter.logException(ex);
		}
	}
	
	
	public void setStackSize(int opcode)
	{
		boolean inlineFlowFlag = AgentRuntimeFlags.inlineFlowFlag;
		
		try
		{
			// Stored before the sequence is built, because the emitting instructions read it back
			// through getOpcode.
			this.opcode = opcode;
			
			// With the flag clear, ARETURN counts as handled only after setMaxLocals has stored a
			// non-negative slot; every other opcode resets the flag, so no state carries over from
			// the previous opcode.
			if (this.opcode == Opcodes.ARETURN && returnSlot >= 0)
			{
				areturnHandled = true;
				if (inlineFlowFlag)
				{
					areturnHandled = false;
				}
			}
			else
			{
				areturnHandled = false;
			}
			
			// Same rule for ATHROW, keyed on the slot stored by setLocalCount.
			if (this.opcode == Opcodes.ATHROW && firstLocal >= 0)
			{
				athrowHandled = true;
				if (inlineFlowFlag)
				{
					athrowHandled = false;
				}
			}
			else
			{
				athrowHandled = false;
			}
			
			// A null sequence means nothing is inlined for this opcode.
			InlineSequence emitter = createOpcodeEmitter(opcode);
			if (emitter != null)
			{
				emitter.executeAll();
				emitter.emitAll(methodVisitor);
			}
		}
		catch (BciException ex)
		{
			failed = true;
			errorReporter.logException(ex);
		}
	}
	
	
	public void setOpcodeOffset(int offset)
	{
		maxStack = offset;
	}
	
	
	public void setLocalCount(int count)
	{
		firstLocal = count;
	}
	
	
	public void setMaxLocals(int count)
	{
		returnSlot = count;
	}
	
	
	public int getOpcode()
	{
		return opcode;
	}
	
	
	public int addLocal(Type type)
	{
		// Only the first call allocates a local; later calls return that slot even when they pass
		// a different type.
		if (localSlot == -1)
		{
			localSlot = methodVisitor.newLocal(type);
		}
		return localSlot;
	}
	
	
	public int getMaxStack()
	{
		// Allocated on the first call only, so every throw site shares one Throwable local.
		if (throwableSlot == -1)
		{
			throwableSlot = methodVisitor.newLocal(Type.getType(Throwable.class));
		}
		return throwableSlot;
	}
	
	
	public int getMaxLocals()
	{
		return localSlot;
	}
	
	
	public boolean isThrowHandled()
	{
		return athrowHandled;
	}
	
	
	public boolean isVoidReturn()
	{
		return areturnHandled;
	}
	
	
	public int getThrowableSlot()
	{
		return returnSlot;
	}
	
	
	public int getReturnSlot()
	{
		return firstLocal;
	}
	
	
	public int getLocalCount2()
	{
		return methodVisitor.getLocalCount();
	}
	
	
	public int getAccess()
	{
		return access;
	}
	
	
	public MethodRewriter getInstructionWriter()
	{
		return methodVisitor;
	}
	
	
	public BaseInlineInterceptor getInstruction()
	{
		return transformer;
	}
	
	
	public Type[] getArgumentTypes()
	{
		return argumentTypes;
	}
}
