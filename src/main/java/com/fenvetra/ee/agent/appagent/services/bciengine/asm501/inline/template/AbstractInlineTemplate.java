/*
 * Reads a template class once per name into a shared pool, keeps its own copy, and translates that
 * copy into instruction sequences for the method being rewritten. createPrologueEmitter gives the
 * entry sequence, first storing any value a subclass pushes into a new Object local.
 * createOpcodeEmitter gives the exit sequence for a given return or throw opcode. After each
 * translation, newly produced try blocks and ranges are written through the same rewriter.
 * initMethod has to run before either method, because it records the method and decides whether it
 * is instrumented.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.AttributeMap;
import com.fenvetra.ee.agent.appagent.services.bciengine.BaseInlineInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.InterceptorDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ValueTypeInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineMethodBase;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineSequence;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.TryCatchBlock;
import com.fenvetra.ee.agent.util.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Inlines the annotated methods of a template class into each method it is given: the entry template at the
 * start, the exit templates before each return or throw.
 */
public abstract class AbstractInlineTemplate extends InlineMethodBase implements TemplateHandler
{
	/**
	 * Holds the per-method result of shouldInstrument and is refreshed by each initMethod call.
	 */
	protected boolean instrumenting;

	private final ClassTemplate classTemplate;

	/**
	 * valueLocal stays -1 until the prologue stores a value. The two counters hold how many try
	 * blocks and ranges have already been written, so later calls write only the newer entries.
	 */
	private int valueLocal = -1, tryBlocksEmitted, rangesEmitted;

	protected AbstractInlineTemplate(String templateClassName, BaseInlineInterceptor context)
	{
		super(context);
		classTemplate = loadTemplate(templateClassName).clone();
	}

	// Templates are read once per class and pooled; each user works on a copy.
	private static ClassTemplate loadTemplate(String className)
	{
		TemplatePool pool = TemplatePool.getInstance();
		ClassTemplate template = pool.create(className);
		// A null from the pool means this name has not been read yet. The class file is then found
		// through this class's loader by turning dots into slashes, so a.b.Tmpl becomes
		// a/b/Tmpl.class, and it is parsed without debug info or frames.
		if (template == null)
		{
			try (InputStream in = AbstractInlineTemplate.class.getClassLoader()
					.getResourceAsStream(className.replace('.', '/') + ".class"))
			{
				ClassNode cn = new ClassNode();
				new ClassReader(in).accept(cn, ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
				template = new ClassTemplate(cn, null);
				pool.put(template, template);
			}
			catch (IOException | RuntimeException ex)
			{
				// A missing resource, or bytes that fail to parse, surface as an
				// IllegalArgumentException carrying the class name.
				throw new IllegalArgumentException(className, ex);
			}
		}
		return template;
	}

	@Override
	public void initMethod(String className, String methodName, String methodDesc, int access,
			MethodRewriter methodVisitor, InterceptorDescriptor context, Logger2 errorReporter)
	{
		super.initMethod(className, methodName, methodDesc, access, methodVisitor, context, errorReporter);
		// Runs after the base class has recorded the method; the default shouldInstrument accepts
		// every method.
		instrumenting = shouldInstrument(context);
	}

	@Override
	protected InlineSequence createPrologueEmitter()
	{
		List<InlineInstruction> load = new ArrayList<InlineInstruction>();
		addInitialLoad(load);
		// A new Object local is allocated only when the subclass pushed something, and the value
		// is stored there for getValueLocal to report. This sequence is emitted directly, with
		// null attributes.
		if (!load.isEmpty())
		{
			InlineSequence init = new InlineSequence(load.toArray(new InlineInstruction[load.size()]), null, this);
			init.emitAll(methodVisitor);
			valueLocal = methodVisitor.newLocal(Type.getType(Object.class));
			methodVisitor.varInsn(Opcodes.ASTORE, valueLocal);
		}
		InlineSequence result = classTemplate.inlineMethodEntry(this);
		emitTryBlocks();
		return result;
	}

	@Override
	protected InlineSequence createOpcodeEmitter(int opcode)
	{
		InlineSequence result = classTemplate.inlineMethodExit(this, opcode);
		emitTryBlocks();
		return result;
	}

	// The try blocks of the sequence just translated go out before its labels.
	private void emitTryBlocks()
	{
		tryBlocksEmitted = emit(classTemplate.getTryBlocks(this), tryBlocksEmitted);
		rangesEmitted = emit(classTemplate.getLocalVarRanges(this), rangesEmitted);
	}

	private int emit(TryCatchBlock[] blocks, int from)
	{
		// A null array writes nothing and keeps the count. Otherwise entries are written from
		// index from onward: with from at 3 and 5 blocks, indices 3 and 4 are written and 5 is
		// returned.
		if (blocks == null)
		{
			return from;
		}
		for (int i = from; i < blocks.length; i++)
		{
			blocks[i].emit(methodVisitor);
		}
		return blocks.length;
	}

	@Override
	public ValueTypeInfo[] getLocalVariables()
	{
		return classTemplate.toValues(this);
	}

	@Override
	public void setLocalSlots(int[] slots)
	{
		classTemplate.remapLocals(slots);
	}

	/** Adds the instructions pushing the value the template reads as its value local; none by default. */
	protected void addInitialLoad(List<InlineInstruction> loadInstructions)
	{
	}

	public Object lookupParameter(int templateParamIndex, String paramName, TemplateMethod.MethodType methodType,
			Type type)
	{
		// No parameter value is supplied by default.
		return null;
	}

	public boolean isEnabled(String accessorName)
	{
		return true;
	}

	/**
	 * Locals are allocated through the same rewriter that receives the emitted code.
	 */
	public MethodRewriter getLocalVariablesSorter()
	{
		return methodVisitor;
	}

	public boolean needsPlaceholder()
	{
		return true;
	}

	/**
	 * -1 means no array local; getObjectLocal below uses -1 the same way.
	 */
	public int getArrayLocal()
	{
		return -1;
	}

	public int getObjectLocal()
	{
		return -1;
	}

	public int getValueLocal()
	{
		return valueLocal;
	}

	public abstract boolean isAbstract();

	public boolean isStatic()
	{
		return false;
	}

	public boolean isConstructor()
	{
		return false;
	}

	protected boolean shouldInstrument(InterceptorDescriptor iDesc)
	{
		return true;
	}

	public boolean acceptsMethod(String accessFlags)
	{
		return false;
	}
}
