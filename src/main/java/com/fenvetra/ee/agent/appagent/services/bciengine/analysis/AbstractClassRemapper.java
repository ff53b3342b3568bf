/*
 * Copies methods from a template class, parsed into ASM tree nodes, into a method list for a class
 * with a different name, rewriting references to the template's name (oldClassName) into
 * newClassName. readClassNode or readClassNodeFromUrls reads a class, and findMethod checks that a
 * target method exists with the expected return type and visibility. collectRenamedFields and
 * collectRenamedMethods turn TemplateClassTypeChanger annotations into maps that copyMethod passes
 * down to the instruction rewriters. copyMethod builds a fresh label map, rebuilds the descriptor,
 * clones or moves each instruction and then clones the try-catch blocks against the same labels.
 * When AgentRuntimeFlags.singlePass is set, the loops that read it stop after their first
 * iteration, and findMethod accepts a method by its name alone.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AbstractInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.AnnotationNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.FieldInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.FieldNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.InsnList;
import com.fenvetra.asm501.org.objectweb.asm.tree.JumpInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LabelNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LookupSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TableSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TryCatchBlockNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TypeInsnNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.templates.TemplateClassTypeChanger;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.util.JarResourceLoader;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

abstract class AbstractClassRemapper
{
	/**
	 * Class-wide logger; readRenameAnnotation reports annotation read errors here, and
	 * readClassNodeFromUrls passes it to JarResourceLoader.
	 */
	protected static final Logger log = Logger.getLogger(xorDecode(toXorChars("")));
	/**
	 * Keeps only the visibility bits, so findMethod ignores flags such as static, final or
	 * synchronized; for example ACC_PUBLIC|ACC_STATIC (9) masks to ACC_PUBLIC (1).
	 */
	protected static final int ACCESS_MASK = Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED | Opcodes.ACC_PRIVATE;

	/**
	 * Written wherever the template's name is matched; replaceOldClassName turns its dots into
	 * slashes before inserting it into a descriptor.
	 */
	protected final String newClassName;
	/**
	 * Compared with ASM owner names, which are slash-form internal names, so it only matches in
	 * that form; it must be non-null before copyMethod runs, because every copy calls contains and
	 * indexOf on it.
	 */
	protected String oldClassName;
	/**
	 * Binary (dotted) name of the annotation class; annotation descriptors are converted with
	 * Type.getClassName before being compared with it, so both sides are dotted.
	 */
	private static final String annotationTypeName = TemplateClassTypeChanger.class.getName();
	/**
	 * Strings decoded once during class initialization and used by fixed index below: exception
	 * message fragments, the suffix added to resource names, a log format and the annotation
	 * element names read by collectRenamedFields and readRenameAnnotation.
	 */
	private static final String[] encodedStrings = new String[] {	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")),
																	xorDecode(toXorChars("")) };

	/**
	 * Only the target name is fixed here; oldClassName stays null until it is assigned.
	 */
	protected AbstractClassRemapper(final String aNewClassName)
	{
		newClassName = aNewClassName;
	}

	/**
	 * Reads and returns the ClassNode instance.
	 *
	 * @throws RuntimeException if the class could not be found in the class loader.
	 */
	protected static ClassNode readClassNode(final String aClassName, final ClassLoader aClassLoader) throws RuntimeException
	{
		// The class bytes are fetched as a loader resource whose name is the class name plus the
		// suffix at index 8.
		final InputStream iStream = aClassLoader.getResourceAsStream(aClassName.replace("", "") + encodedStrings[8]);
		// A missing resource throws instead of returning null, and the message names both the
		// class and the loader.
		if (iStream == null)
		{
			throw new RuntimeException(encodedStrings[7] + aClassName + encodedStrings[6] + aClassLoader.toString());
		}

		return parseClassNode(iStream);
	}

	/**
	 * Reads and returns the ClassNode instance.
	 *
	 * @throws RuntimeException if the class could not be found in the supplied URLs.
	 */
	protected static ClassNode readClassNodeFromUrls(final String aClassName, final List<URL> aUrls) throws RuntimeException
	{
		// Uses the same resource name as readClassNode, but JarResourceLoader searches the given
		// URLs for it and receives the logger.
		final InputStream iStream = JarResourceLoader.findResource(aClassName.replace("", "") + encodedStrings[8], aUrls, log);
		if (iStream == null)
		{
			throw new RuntimeException(encodedStrings[7] + aClassName + encodedStrings[9]);
		}

		return parseClassNode(iStream);
	}

	/**
	 * @return ClassNode representation of the supplied stream
	 */
	private static ClassNode parseClassNode(final InputStream anInputStream)
	{
		try
		{
			final ClassReader iClassReader = new ClassReader(anInputStream);
			final ClassNode iClassNode = new ClassNode();
			// Flag 0 sets no skip options, so the tree keeps debug information and frames,
			// including line numbers and local variable tables, alongside the code.
			iClassReader.accept(iClassNode, 0);
			return iClassNode;
		}
		catch (Exception e)
		{
			// Any read or parse failure, including an IOException from the stream, surfaces as an
			// unchecked RuntimeException that wraps the cause.
			throw new RuntimeException(e.toString(), e);
		}
	}

	/**
	 * Returns the MethodNode with the same name and argument-list from the supplied methodList.
	 * Throws if the found method's return type or access differ.
	 * @return MethodNode or null
	 */
	protected MethodNode findMethod(final List<MethodNode> someMethods, final String aMethodName, final Type[] someArgTypes,
			final int anAccess, final Type aReturnType) throws RuntimeException
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;

		// Returns the first method in list order whose name matches and whose argument types equal
		// someArgTypes. A match with a different return type or visibility throws rather than
		// moving on to a later overload. With singlePass set, the argument check is bypassed, so
		// the first method with that name is taken.
		for (final MethodNode iMethodNode : someMethods)
		{
			if (iMethodNode.name.equals(aMethodName) && (argumentTypesMatch(someArgTypes, Type.getArgumentTypes(iMethodNode.desc)) || singlePass))
			{
				if (!aReturnType.equals(Type.getReturnType(iMethodNode.desc)))
				{
					throw new RuntimeException(encodedStrings[4] + aMethodName + encodedStrings[5]);
				}

				// anAccess must already be reduced to visibility bits: passing 9 (public static)
				// for a public static method compares 9 with the masked 1 and throws.
				final int iAccess = iMethodNode.access & ACCESS_MASK;
				if (anAccess != iAccess)
				{
					throw new RuntimeException(encodedStrings[4] + aMethodName + encodedStrings[3]);
				}

				return iMethodNode;
			}
		}

		return null;
	}

	/**
	 * @return true if arrays contain equals elements, false otherwise
	 */
	private boolean argumentTypesMatch(final Type[] someA, final Type[] someB)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;

		// Arrays of different lengths give false without comparing elements, and two empty arrays
		// give true. Under singlePass only index 0 is compared, so (I, String) against (I, Object)
		// gives true, whereas the full loop gives false.
		boolean iMatch = (someA.length == someB.length);
		if (iMatch)
		{
			for (int i = 0; i < someA.length; i++)
			{
				if (!someA[i].equals(someB[i]))
				{
					iMatch = false;
					if (!singlePass)
					{
						break;
					}
				}

				if (singlePass)
				{
					break;
				}
			}
		}

		return iMatch;
	}

	/**
	 * @param someMethods
	 *            list to append copy to
	 */
	protected void copyMethod(final List<MethodNode> someMethods, final MethodNode aTemplateMethod, final Map<String, String> someRenamedFields,
			final Map<MethodSignature, MethodSignature> someRenamedMethods)
	{
		// A null exceptions list becomes an empty array, so the new MethodNode always receives an
		// array.
		final String[] iExceptions = new String[(aTemplateMethod.exceptions != null? aTemplateMethod.exceptions.size() : 0)];
		if (aTemplateMethod.exceptions != null)
		{
			aTemplateMethod.exceptions.toArray(iExceptions);
		}

		// Access, name and generic signature are carried over unchanged; only the descriptor is
		// rewritten, with oldClassName replaced by newClassName.
		final MethodNode iMethodNode = new MethodNode(aTemplateMethod.access, aTemplateMethod.name, remapMethodDesc(aTemplateMethod.desc),
				aTemplateMethod.signature, iExceptions);

		// Labels are mapped before any instruction is copied, so a forward jump can point at its
		// new label before that label's own position is reached.
		final Map<LabelNode, LabelNode> iLabels = mapLabels(aTemplateMethod.instructions);
		// Instructions are taken out of the template as they are copied, so the template method's
		// list ends up empty, and copying the same template node a second time yields no code.
		copyInstructions(aTemplateMethod.instructions, iMethodNode.instructions, iLabels, someRenamedFields, someRenamedMethods);
		// Runs after the instructions and uses the same label map, so the ranges and handlers
		// refer to the labels now placed in the new list.
		copyTryCatchBlocks(aTemplateMethod, iMethodNode, iLabels);
		// The copy is appended as it is; nothing checks whether someMethods already holds a method
		// with the same name and descriptor.
		someMethods.add(iMethodNode);
	}

	/**
	 * Create a 1-to-1 relation between LabelNode instances in actual and new instructions.
	 * @return LabelNode to LabelNode Map
	 */
	private Map<LabelNode, LabelNode> mapLabels(final InsnList someTemplateInsns)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		// Each template LabelNode gets exactly one fresh LabelNode, so a label that several jumps,
		// switch entries and try-catch blocks point to maps to a single new node.
		final Map<LabelNode, LabelNode> iLabels = new HashMap<LabelNode, LabelNode>();

		final ListIterator<?> iIterator = someTemplateInsns.iterator();
		while (iIterator.hasNext())
		{
			final Object obj = iIterator.next();
			if (obj instanceof LabelNode)
			{
				iLabels.put((LabelNode) obj, new LabelNode());
			}

			if (singlePass)
			{
				break;
			}
		}

		return iLabels;
	}

	/**
	 * Maps all TryCatchBlockNode instances in aTemplateMethod to a new TryCatchBlockNode instance in aNewMethodNode.
	 */
	private void copyTryCatchBlocks(final MethodNode aTemplateMethod, final MethodNode aNewMethodNode,
			final Map<LabelNode, LabelNode> someLabels)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		final List<?> iTemplatetryCatchBlocks = aTemplateMethod.tryCatchBlocks;
		// A null or empty template list leaves the new method's tryCatchBlocks as they are.
		if (iTemplatetryCatchBlocks != null && iTemplatetryCatchBlocks.size() > 0)
		{
			// The list already on the new MethodNode is reused; a new list is created only when it
			// is null.
			List<?> iNewTryCatchBlocksList = aNewMethodNode.tryCatchBlocks;
			if (iNewTryCatchBlocksList == null)
			{
				iNewTryCatchBlocksList = new ArrayList<TryCatchBlockNode>(iTemplatetryCatchBlocks.size());
				aNewMethodNode.tryCatchBlocks = (List<TryCatchBlockNode>)iNewTryCatchBlocksList;
			}

			for (final Object iNode : iTemplatetryCatchBlocks)
			{
				final TryCatchBlockNode iTryCatchBlockNode = (TryCatchBlockNode) iNode;

				// Start, end and handler are looked up in the label map. A null catch type, which
				// marks a catch-all block, passes through remapClassName unchanged, and a catch of
				// the template class becomes newClassName.
				final TryCatchBlockNode iNewNode = new TryCatchBlockNode(someLabels.get(iTryCatchBlockNode.start), someLabels
						.get(iTryCatchBlockNode.end), someLabels.get(iTryCatchBlockNode.handler), remapClassName(iTryCatchBlockNode.type));

				@SuppressWarnings("unchecked")
				final List<Object> iList = (List<Object>)iNewTryCatchBlocksList;
				// Blocks keep the template's order, which matters because the JVM tries exception
				// handlers in table order.
				iList.add(iNewNode);

				if (singlePass)
				{
					break;
				}
			}
		}
	}

	/**
	 * Maps all instances in aTemplateInsns to new instances in aNewInsns.
	 */
	private void copyInstructions(final InsnList aTemplateInsns, final InsnList aNewInsns, final Map<LabelNode, LabelNode> someLabels,
			final Map<String, String> someRenamedFields, final Map<MethodSignature, MethodSignature> someRenamedMethods)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;

		final ListIterator<AbstractInsnNode> iListIterator = aTemplateInsns.iterator();
		while (iListIterator.hasNext())
		{
			// The node must be unlinked before it is added, because nodes that remapInstruction
			// returns unchanged are moved into aNewInsns, and an ASM node can belong to only one
			// InsnList at a time.
			final AbstractInsnNode iInsnNode = iListIterator.next();
			// remove the old instruction from the template InsnList
			iListIterator.remove();

			// copy this instruction and set it up with the remapped labels to the new instruction
			aNewInsns.add(remapInstruction(iInsnNode, someLabels, someRenamedFields, someRenamedMethods));

			if (singlePass)
			{
				break;
			}
		}
	}

	/**
	 * Creates a copy of the supplied aNode with its opcodes and operands.
	 */
	private AbstractInsnNode remapInstruction(final AbstractInsnNode aNode, final Map<LabelNode, LabelNode> someLabels, final Map<String, String> someRenamedFields,
			final Map<MethodSignature, MethodSignature> someRenamedMethods)
	{
		// Kinds that carry a label, a field or method owner, or a type operand get new nodes.
		// Every other kind, such as plain opcodes, local variable loads, constants or increments,
		// falls to the default case and the same node object is reused.
		AbstractInsnNode iClonedNode = null;

		switch (aNode.getType())
		{
			case AbstractInsnNode.LABEL:
				// Returns the fresh label from mapLabels, so the label placed in the new list is
				// the same object that the copied jumps and try-catch blocks point to.
				iClonedNode = remapLabel((LabelNode) aNode, someLabels);
			break;
			case AbstractInsnNode.FIELD_INSN:
				iClonedNode = remapFieldInsn((FieldInsnNode) aNode, someRenamedFields);
			break;
			case AbstractInsnNode.JUMP_INSN:
				iClonedNode = remapJumpInsn((JumpInsnNode) aNode, someLabels);
			break;
			case AbstractInsnNode.LOOKUPSWITCH_INSN:
				iClonedNode = remapLookupSwitch((LookupSwitchInsnNode) aNode, someLabels);
			break;
			case AbstractInsnNode.METHOD_INSN:
				iClonedNode = remapMethodInsn((MethodInsnNode) aNode, someRenamedMethods);
			break;
			case AbstractInsnNode.MULTIANEWARRAY_INSN:
				iClonedNode = remapMultiANewArray((MultiANewArrayInsnNode) aNode);
			break;
			case AbstractInsnNode.TABLESWITCH_INSN:
				iClonedNode = remapTableSwitch((TableSwitchInsnNode) aNode, someLabels);
			break;
			case AbstractInsnNode.TYPE_INSN:
				iClonedNode = remapTypeInsn((TypeInsnNode) aNode);
			break;
			default:
				// The reused node keeps all its operands; this is why copyInstructions unlinks it
				// from the template first.
				iClonedNode = aNode;
		}

		return iClonedNode;
	}

	/**
	 * Remaps aLabelNode using someLabels (LabelNode old-to-new mapping)
	 * @return LabelNode mapped to aLabelNode
	 */
	private AbstractInsnNode remapLabel(final LabelNode aLabelNode, final Map<LabelNode, LabelNode> someLabels)
	{
		return someLabels.get(aLabelNode);
	}

	/**
	 * Creates a new FieldInsnNode instance with remapped values.
	 */
	private AbstractInsnNode remapFieldInsn(final FieldInsnNode aFieldInsnNode, final Map<String, String> someRenamedFields)
	{
		// Without a renamed-field map the descriptor is kept, and in both cases
		// replaceOldClassName then rewrites any occurrence of oldClassName in it.
		String iNewDesc;
		if (someRenamedFields != null)
		{
			iNewDesc = resolveFieldDesc(aFieldInsnNode, someRenamedFields);
		}
		else
		{
			iNewDesc = aFieldInsnNode.desc;
		}

		// The owner is swapped only on an exact match with oldClassName, and the field name is
		// never changed.
		return new FieldInsnNode(aFieldInsnNode.getOpcode(), remapClassName(aFieldInsnNode.owner),
				aFieldInsnNode.name, replaceOldClassName(iNewDesc));
	}

	private String resolveFieldDesc(final FieldInsnNode aFieldInsnNode, final Map<String, String> someRenamedFields)
	{
		String iDesc = aFieldInsnNode.desc;

		// Only instance reads and writes on the template class itself are retyped; static accesses
		// and fields of other classes keep their descriptors.
		if (aFieldInsnNode.owner.equals(oldClassName)
				&& (aFieldInsnNode.getOpcode() == Opcodes.GETFIELD || aFieldInsnNode.getOpcode() == Opcodes.PUTFIELD))
		{
			final String iFieldClassName = someRenamedFields.get(aFieldInsnNode.name);
			if (iFieldClassName != null)
			{
				// The annotation value is in dotted form; for example "com.x.Foo" becomes
				// "Lcom/x/Foo;".
				iDesc = Type.getObjectType(iFieldClassName.replace('.', '/')).getDescriptor();
			}
		}

		return iDesc;
	}

	private AbstractInsnNode remapJumpInsn(final JumpInsnNode aJumpInsnNode, final Map<LabelNode, LabelNode> someOldNewLabels)
	{
		// Keeps the opcode and points the jump at the new label that stands for the same template
		// label.
		return new JumpInsnNode(aJumpInsnNode.getOpcode(), someOldNewLabels.get(aJumpInsnNode.label));
	}

	@SuppressWarnings("unchecked")
	private AbstractInsnNode remapLookupSwitch(final LookupSwitchInsnNode aLookupSwitchInsn, final Map<LabelNode, LabelNode> someOldNewLabels)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;

		// Case labels are replaced position by position through the label map, so each key stays
		// paired with its target.
		final LabelNode[] iLabelsStash = new LabelNode[aLookupSwitchInsn.labels.size()];
		for (int i = 0; i < iLabelsStash.length; i++)
		{
			iLabelsStash[i] = someOldNewLabels.get(aLookupSwitchInsn.labels.get(i));

			if (singlePass)
			{
				break;
			}
		}

		final int[] iKeysStash = new int[aLookupSwitchInsn.keys.size()];
		for (int i = 0; i < iKeysStash.length; i++)
		{
			// Keys are unboxed from the template's Integer list into the int array the constructor
			// takes.
			iKeysStash[i] = ((Integer)aLookupSwitchInsn.keys.get(i)).intValue();
			if (singlePass)
			{
				break;
			}
		}

		// The default target is mapped in the same way as the case labels.
		return new LookupSwitchInsnNode(someOldNewLabels.get(aLookupSwitchInsn.dflt), iKeysStash, iLabelsStash);
	}

	private AbstractInsnNode remapMethodInsn(final MethodInsnNode aMethodInsnNode, final Map<MethodSignature, MethodSignature> someRenamedMethods)
	{
		// The owner changes only when it equals oldClassName and the name is kept; the descriptor
		// goes through computeMethodDesc, which may also apply annotation overrides.
		return new MethodInsnNode(aMethodInsnNode.getOpcode(), remapClassName(aMethodInsnNode.owner), aMethodInsnNode.name,
				resolveMethodDesc(aMethodInsnNode, someRenamedMethods));
	}

	/**
	 * Creates a new MultiANewArrayInsnNode instance with remapped values.
	 */
	private AbstractInsnNode remapMultiANewArray(final MultiANewArrayInsnNode aMultiANewArrayInsnNode)
	{
		return new MultiANewArrayInsnNode(remapClassName(aMultiANewArrayInsnNode.desc), aMultiANewArrayInsnNode.dims);
	}

	private AbstractInsnNode remapTableSwitch(final TableSwitchInsnNode aTableSwitchInsnNode, final Map<LabelNode, LabelNode> someOldNewLabels)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;

		// Case labels are mapped through the label map, and min and max are copied as they are.
		final LabelNode[] labels = new LabelNode[aTableSwitchInsnNode.labels.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = someOldNewLabels.get(aTableSwitchInsnNode.labels.get(i));

			if (singlePass)
			{
				break;
			}
		}

		return new TableSwitchInsnNode(aTableSwitchInsnNode.min, aTableSwitchInsnNode.max, aTableSwitchInsnNode.dflt, labels);
	}

	private AbstractInsnNode remapTypeInsn(final TypeInsnNode aTemplatenew)
	{
		// Covers NEW, ANEWARRAY, CHECKCAST and INSTANCEOF; the type operand is replaced only when
		// it equals oldClassName exactly.
		return new TypeInsnNode(aTemplatenew.getOpcode(), remapClassName(aTemplatenew.desc));
	}

	/**
	 * Replaces <code>oldClassName</code> with <code>newClassName</code>.
	 */
	private String remapClassName(final String aClassName)
	{
		// Only whole-name equality triggers the swap, and a null name comes back as null.
		String iClassName = aClassName;
		if (iClassName != null && iClassName.replace("", "").equals(oldClassName))
		{
			iClassName = newClassName.replace("", "");
		}
		return iClassName;
	}

	/**
	 * Replaces occurrences of <code>oldClassName</code> with <code>newClassName</code>.
	 */
	private String replaceOldClassName(final String aTemplatedesc)
	{
		String iDesc = aTemplatedesc;

		// Only the first occurrence is replaced, and the text before and after it is kept; with
		// oldClassName "com/a/Tmpl" and newClassName "com.b.Target", "Lcom/a/Tmpl;" becomes
		// "Lcom/b/Target;".
		final int iOldClassNameIndex = iDesc.indexOf(oldClassName);
		if (iOldClassNameIndex >= 0)
		{

			final StringBuilder builder = new StringBuilder();

			if (iOldClassNameIndex > 0)
			{
				builder.append(iDesc.subSequence(0, iOldClassNameIndex));
			}

			builder.append(newClassName.replace('.', '/'));
			builder.append(aTemplatedesc.substring(iOldClassNameIndex + oldClassName.length()));

			iDesc = builder.toString();
		}

		return iDesc;
	}

	/**
	 * Remaps the method description.
	 */
	private String remapMethodDesc(final String aDesc)
	{
		// Handles the copied method's own descriptor: with no instruction and no rename map, only
		// the replacement of oldClassName applies.
		return computeMethodDesc(null, null, aDesc);
	}

	private String resolveMethodDesc(final MethodInsnNode aMethodInsnNode, final Map<MethodSignature, MethodSignature> someRenamedMethods)
	{
		// Handles call sites: starts from the instruction's descriptor and may apply renamed
		// signatures before the class-name replacement.
		return computeMethodDesc(aMethodInsnNode, someRenamedMethods, null);
	}

	/**
	 * Computes a new method description.
	 */
	private String computeMethodDesc(final MethodInsnNode aMethodInsnNode, final Map<MethodSignature, MethodSignature> someRenamedMethods, final String aDefaultDesc)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		// aDefaultDesc takes precedence when it is given; otherwise the instruction's desc is
		// used, so at least one of the two must be non-null.
		String iMethodDesc = aDefaultDesc != null ? aDefaultDesc : aMethodInsnNode.desc;
		Type iReturnType = Type.getReturnType(iMethodDesc);
		Type[] iArgumentTypes = Type.getArgumentTypes(iMethodDesc);
		boolean iTouched = false;

		if (someRenamedMethods != null && aMethodInsnNode != null)
		{
			// Overrides apply only to INVOKEVIRTUAL calls on the template class; static, special
			// and interface calls get only the class-name replacement.
			final boolean isVirtual = aMethodInsnNode.getOpcode() == Opcodes.INVOKEVIRTUAL;
			final boolean ownerIsTemplatedClass = aMethodInsnNode.owner.equals(oldClassName);

			if (isVirtual && ownerIsTemplatedClass)
			{
				// The key is built from the call's name and original types and is matched through
				// MethodSignature's equals and hashCode against the entries collectRenamedMethods
				// keyed on the abstract method's declaration.
				final MethodSignature iMs = new MethodSignature(aMethodInsnNode.name, iReturnType, iArgumentTypes);
				final MethodSignature iMatchingTarget = someRenamedMethods.get(iMs);

				if (iMatchingTarget != null)
				{
					final Type iReturnTypeOverride = iMatchingTarget.getReturnTypeOverride();
					final Type[] iArgumentTypeOverrides = iMatchingTarget.getArgumentTypeOverrides();

					if (iReturnTypeOverride != null)
					{
						iReturnType = iReturnTypeOverride;
					}

					if (iArgumentTypeOverrides != null)
					{
						for (int i = 0; i < iArgumentTypeOverrides.length; i++)
						{
							// A null entry keeps the original type at that position; for example,
							// overrides [null, Lcom/x/Foo;] applied to (I, Ljava/lang/Object;)
							// give (I, Lcom/x/Foo;).
							if (iArgumentTypeOverrides[i] != null)
							{
								iArgumentTypes[i] = iArgumentTypeOverrides[i];
							}

							if (singlePass)
							{
								break;
							}
						}
					}

					iTouched = true;
				}
			}
		}

		// The test looks at the original descriptor string. When it matches, every type is passed
		// through replaceOldClassName, which leaves types without the name unchanged, so
		// (Lcom/a/Tmpl;I)V becomes (Lcom/b/Target;I)V.
		if (iMethodDesc.contains(oldClassName))
		{
			iReturnType = Type.getType(replaceOldClassName(iReturnType.getDescriptor()));
			for (int i = 0; i < iArgumentTypes.length; i++)
			{
				iArgumentTypes[i] = Type.getType(replaceOldClassName(iArgumentTypes[i].getDescriptor()));
				if (singlePass)
				{
					break;
				}
			}

			iTouched = true;
		}

		// The descriptor is rebuilt only when something changed; otherwise the original string is
		// returned as it is.
		if (iTouched)
		{
			iMethodDesc = Type.getMethodDescriptor(iReturnType, iArgumentTypes);
		}

		return iMethodDesc;
	}

	/**
	 * Collects field names mapped to the class names given in their TemplateClassTypeChanger annotation.
	 */
	protected Map<String, String> collectRenamedFields(final ClassNode aTemplateClassNode)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		// Maps a field name to the class name in its annotation. Fields with no matching
		// annotation, or whose value for the element at index 10 is empty or not a String, are
		// left out.
		Map<String, String> iRenamedFields = new HashMap<String, String>();

		for (final Iterator<?> iIter = aTemplateClassNode.fields.iterator(); iIter.hasNext();)
		{
			final FieldNode iFieldNode = (FieldNode) iIter.next();
			if (iFieldNode.visibleAnnotations != null)
			{
				for (final Iterator<?> iIterator = iFieldNode.visibleAnnotations.iterator(); iIterator.hasNext();)
				{
					final AnnotationNode iAnnotationNode = (AnnotationNode) iIterator.next();
					if (Type.getType(iAnnotationNode.desc).getClassName().equals(annotationTypeName))
					{
						// ASM stores annotation values as a flat list of alternating element names
						// and values, so each step reads a name and then its value; a trailing
						// name without a value is skipped.
						for (final Iterator<?> it = iAnnotationNode.values.iterator(); it.hasNext();)
						{
							final Object iAnnotKey = it.next();
							if (it.hasNext())
							{
								final Object iValue = it.next();
								if (iAnnotKey instanceof String && iValue instanceof String)
								{
									if (iAnnotKey.equals(encodedStrings[10]) && ((String) iValue).length() > 0)
									{
										iRenamedFields.put(iFieldNode.name, (String) iValue);

										if (!singlePass)
										{
											// Stops at the first matching element of this
											// annotation.
											break;
										}
									}
								}
							}

							if (singlePass)
							{
								break;
							}
						}
					}

					if (singlePass)
					{
						break;
					}
				}
			}

			if (singlePass)
			{
				break;
			}
		}

		return iRenamedFields;
	}

	/**
	 * Collects the signatures described by TemplateClassTypeChanger annotations on abstract methods.
	 */
	protected Map<MethodSignature, MethodSignature> collectRenamedMethods(final ClassNode aTemplateClassNode)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		final Map<MethodSignature,MethodSignature> iRenamedMethods = new HashMap<MethodSignature,MethodSignature>();

		for (final Iterator<?> iMethodNodeIterator = aTemplateClassNode.methods.iterator(); iMethodNodeIterator.hasNext();)
		{
			final MethodNode iMethodNode = (MethodNode) iMethodNodeIterator.next();

			// Only abstract methods are considered; annotations on concrete methods are ignored.
			if ((iMethodNode.access & Opcodes.ACC_ABSTRACT) > 0)
			{
				if (iMethodNode.visibleAnnotations != null)
				{
					for (final Iterator<?> iIterator = iMethodNode.visibleAnnotations.iterator(); iIterator.hasNext();)
					{
						final AnnotationNode iAnnotationNode = (AnnotationNode) iIterator.next();
						if (Type.getType(iAnnotationNode.desc).getClassName().equals(annotationTypeName))
						{
							final MethodSignature iNewMethodSignature = readRenameAnnotation(iMethodNode, iAnnotationNode);
							if (iNewMethodSignature == null)
							{
								// A null result from readRenameAnnotation ends the scan of this
								// method's annotations.
								break;
							}

							// Key and value are the same object, so a lookup with an equal
							// signature returns the instance that holds the overrides.
							iRenamedMethods.put(iNewMethodSignature, iNewMethodSignature);

							if (!singlePass)
							{
								break;
							}
						}

						if (singlePass)
						{
							break;
						}
					}
				}
			}

			if (singlePass)
			{
				break;
			}
		}

		return iRenamedMethods;
	}

	/**
	 * Builds a MethodSignature for aMethodNode carrying the types given in the annotation, or null if it gives none.
	 */
	private MethodSignature readRenameAnnotation(final MethodNode aMethodNode, final AnnotationNode aAnnotationNode)
	{
		final boolean singlePass = AgentRuntimeFlags.singlePass;
		MethodSignature iMethodSignature = null;
		try
		{
			// Both overrides start as null, and a signature is returned only when the annotation
			// supplies at least one of them.
			Type iReturnTypeOverride = null;
			Type[] iArgumentTypeOverrides = null;

			for (final Iterator<?> it = aAnnotationNode.values.iterator(); it.hasNext();)
			{
				final Object iAnnotKey = it.next();
				if (it.hasNext())
				{
					final Object iValue = it.next();
					if (iAnnotKey instanceof String)
					{
						if (iAnnotKey.equals(encodedStrings[0]) && iValue instanceof String)
						{
							if (((String) iValue).length() > 0)
							{
								// Unlike the field values, this string is handed to
								// Type.getObjectType without converting dots, so it has to be in
								// slash form already; "com/x/Foo" gives Lcom/x/Foo;.
								iReturnTypeOverride = Type.getObjectType((String) iValue);

								if (singlePass)
								{
									break;
								}
							}
						}

						if (iAnnotKey.equals(encodedStrings[2]) && iValue instanceof List<?>)
						{
							final List<?> iTypeNames = (List<?>) iValue;
							// There is one slot per listed name; a null or empty name leaves its
							// slot null, which computeMethodDesc treats as "keep the original
							// type".
							iArgumentTypeOverrides = new Type[iTypeNames.size()];
							int i = 0;
							for (final Iterator<?> iIter = iTypeNames.iterator(); iIter.hasNext();)
							{
								final String iTypeName = (String) iIter.next();
								if (iTypeName != null && iTypeName.length() > 0)
								{
									iArgumentTypeOverrides[i] = Type.getObjectType(iTypeName);
								}
								i++;

								if (singlePass)
								{
									break;
								}
							}
						}
					}
				}

				if (singlePass)
				{
					break;
				}
			}

			if (iArgumentTypeOverrides != null || iReturnTypeOverride != null)
			{
				// The signature is built from the abstract method's own declaration, with the
				// overrides attached through setters, so a call site that uses the unchanged
				// descriptor can find it.
				final Type iReturnType = Type.getReturnType(aMethodNode.desc);
				final Type[] iArgumentTypes = Type.getArgumentTypes(aMethodNode.desc);
				iMethodSignature = new MethodSignature(aMethodNode.name, iReturnType, iArgumentTypes);

				if (iArgumentTypeOverrides != null)
				{
					iMethodSignature.setArgumentTypeOverrides(iArgumentTypeOverrides);
				}

				if (iReturnTypeOverride != null)
				{
					iMethodSignature.setReturnTypeOverride(iReturnTypeOverride);
				}
			}
		}
		catch (Exception e)
		{
			// fall through
			log.error(String.format(encodedStrings[1], e), e);
			// Any failure while reading the annotation, such as a ClassCastException from a
			// non-String list element, is logged and yields null, which collectRenamedMethods
			// treats as no entry.
			iMethodSignature = null;
		}

		return iMethodSignature;
	}

	/**
	 * Applies an extra XOR to single-character strings before decoding.
	 */
	private static char [] toXorChars(final String aString)
	{
		// A one-character array gets an extra XOR with 'J' before xorDecode; longer strings pass
		// through unchanged.
		final char [] chars = aString.toCharArray();
		if (chars.length < 2)
		{
			chars[0] ^= 'J';
		}
		return chars;
	}

	/**
	 * Decodes the chars with a repeating five-value XOR key.
	 */
	private static String xorDecode(final char [] chars)
	{
		// Each char is XORed with one of five fixed key values chosen by its index mod 5, so the
		// key repeats every five chars; because XOR is its own inverse, the same routine both
		// encodes and decodes.
		for (int i = 0, charsSize = chars.length; charsSize > 0 && charsSize > i; i++)
		{
			final char orig = chars[i];
			final int keyIndex;
			switch (i % 5)
			{
				case 0:
					keyIndex = 52;
				break;
				case 1:
					keyIndex = 58;
				break;
				case 2:
					keyIndex = 124;
				break;
				case 3:
					keyIndex = 67;
				break;
				default:
					keyIndex = 74;
			}
			final int newDiff = orig ^ keyIndex;
			chars[i] = (char) newDiff;
		}
		// The result is interned, so equal decoded strings share one instance.
		return (new String(chars)).intern();
	}
}
