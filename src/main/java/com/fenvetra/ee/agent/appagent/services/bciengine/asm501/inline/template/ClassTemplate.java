/*
 * Turns a template class, read as an ASM ClassNode, into code that can be inlined at method entry
 * and exit. The ClassNode constructor indexes one annotated method per TemplateMethod.MethodType
 * and collects static accessor methods as named slots. clone() makes a working copy that shares
 * the ClassNode and copies the slots. On that copy, inlineMethodEntry must run before any local
 * allocation, since it resets the free-local set and stores the handler. Each inline call
 * re-clones the parent's method templates and binds them to the copy, while try blocks and
 * local-variable ranges are collected and handed out as arrays.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AnnotationNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.AttributeMap;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ValueTypeInfo;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineSequence;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.TryCatchBlock;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.util.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ClassTemplate {

    /**
     * Dotted class name; together with the cached hash it is the only state that equals and
     * hashCode use.
     */
    private final String className;
    private ClassNode classNode;
    /**
     * Indexed by MethodType ordinal; a null entry means the template has no method of that type.
     */
    private MethodTemplate[] methodsByType;
    private Map<String, NamedSlot> accessors;
    private int cachedHash;
    /**
     * Template this one was cloned from; copyMethods reads its method templates, and only clone()
     * sets it.
     */
    private ClassTemplate parent;
    private List<TryCatchBlock> tryBlocks;
    private List<TryCatchBlock> localVarRanges;
    /**
     * Local indices released by freeLocal for allocateLocal to reuse; replaced with an empty set
     * on each inlineMethodEntry.
     */
    private Set<Integer> freeLocals;
	private TemplateHandler context;
	private Logger2 helper;
	
	private static final String accessorPrefix;

    private static final String methodTypeClassName = TemplateMethod.MethodType.class.getName();
    private static final String annotationClassName = TemplateAnnotation.class.getName();


    /**
     * Builds a name-only key, stored as given; it equals a full template only if the string
     * matches that template's ClassNode name with slashes turned into dots.
     */
    ClassTemplate(String cname) {
        this.className = cname;
        computeHash();
    }

    ClassTemplate(ClassNode cn, Logger2 helper) {
        this.classNode = cn;
        this.className = cn.name.replace('/', '.');
        this.helper = helper;
        computeHash();
        indexMethods();
        collectAccessors();
    }

    private void computeHash() {
        this.cachedHash = className.hashCode();
    }

    /**
     * Shares the ClassNode with the source but gets its own slot map, so slot numbers set on the
     * copy stay separate; method templates are copied later, once per inline call.
     */
    private ClassTemplate(ClassTemplate source) {
        this.parent = source;

        this.classNode = source.classNode;
        this.className = source.className;
        this.cachedHash = source.cachedHash;
        this.helper = source.helper;
        
        copyAccessors(source);
    }



    @Override
	public int hashCode() {
        return cachedHash;
	}

    @Override
    public boolean equals(Object rhs) {
        boolean result = this == rhs;
        if (!result && rhs instanceof ClassTemplate) {
            ClassTemplate other = (ClassTemplate)rhs;
            // The hash is compared first as a cheap reject before the string comparison.
            result = cachedHash == other.cachedHash 
                    && className.equals(other.className);
        }
        return result;
    }

    private void indexMethods() {

    	methodsByType = new MethodTemplate[TemplateMethod.MethodType.values().length];

        int indexedCount = 0;

        // Labeled so the scan can stop as soon as every type has a method.
        methodsLoop: for (MethodNode mn : classNode.methods) {
            // skip methods that do not have annotations
        	if (mn.visibleAnnotations != null && mn.visibleAnnotations.size()>0)
        	{
                for (TemplateMethod.MethodType methodType : TemplateMethod.MethodType.values()) {
                	if (hasTemplateAnnotation(mn,methodType))
                	{
                		// only the first method of a given type can be used
                		if (methodsByType[methodType.ordinal()] == null)
                		{
                			methodsByType[methodType.ordinal()] = new MethodTemplate(mn, methodType, this);
                			indexedCount++;

                			// no need to continue if we find all types
                			if (indexedCount >= methodsByType.length)
                				break methodsLoop;
                		}
                	}
                }
        	}
        }
    }

    /**
     * ASM gives an enum array value as a List of two-element String arrays, each holding the
     * enum's descriptor and constant name. For example, an element of the MethodType descriptor
     * and "methodEntry" matches the methodEntry type.
     */
    private boolean hasTemplateAnnotation(MethodNode mn, TemplateMethod.MethodType methodType)
    {
		boolean result = false;
	 	List<AnnotationNode> annotations = mn.visibleAnnotations;
	 	if (annotations != null) {
		 	annotationsLoop: for (AnnotationNode an : annotations) {
		 		if (Type.getType(an.desc).getClassName().equals(annotationClassName)) {

		 			for (Object value : an.values) {
		 				if (value instanceof List) {
		 					for (Iterator iter = ((List)value).iterator(); iter.hasNext();) 
		 					{
		 						String[] element = (String[])iter.next();

		 						// The descriptor check keeps constants of other enum types from
		 						// matching by name alone.
		 						if (element.length >= 2 
			 							&& !StringUtils.isNullOrEmpty(element[0]) 
			 							&& !StringUtils.isNullOrEmpty(element[1]) 
			 							&& Type.getType(element[0]).getClassName().equals(methodTypeClassName) 
			 							) {
		 							result = element[1].equals(methodType.name());

	 								// break out of all loops once we discover required name value
		 							if (result)
		 								break annotationsLoop;
		 						}
		 					}
		 					// only the first list of values is examined
		 					break;
		 				}
		 			}
		 		}
		 	}
	 	}
	 	return result;
    }

    private void collectAccessors() {
		accessors = new HashMap<String, NamedSlot>();
		for (MethodNode mn : classNode.methods) {
			// find accessors that are static
			if ((mn.access & Opcodes.ACC_STATIC) > 0 && !accessorPrefix.isEmpty() && mn.name.startsWith(accessorPrefix)) {

				String name = accessorName(mn.name);

				// don't collect accessors whose names match an ignored pattern
				boolean skipThis = false;

				for (String pattern : ignoredPatterns) 
				{
					// String.matches requires the whole accessor name to match the pattern, not
					// just a part of it.
					skipThis = name.matches(pattern);
					if (skipThis)
						break;
				}
				
				if (!skipThis)
				{
					Type retType = Type.getReturnType(mn.desc);
					
					NamedSlot slot = new NamedSlot(name, retType);
					// A later accessor with the same derived name replaces the earlier one.
					accessors.put(name, slot);
				}
			}
		}
    }

    /**
     * Drops the first three characters and lowercases the next one, so "getUserId" gives "userId".
     * A name of three characters or fewer throws StringIndexOutOfBoundsException.
     */
    static String accessorName(String methodName)
    {
    	String accName = methodName.substring(3);
    	accName = accName.substring(0,1).toLowerCase() + accName.substring(1);
    	return accName;
    }

    @Override
    public ClassTemplate clone() {
        return new ClassTemplate(this);
    }

    private void copyAccessors(ClassTemplate source) {
		accessors = new HashMap<String, NamedSlot>();
        for (Map.Entry<String, NamedSlot> entry : source.accessors.entrySet()) {
                String key = entry.getKey();
        		NamedSlot value = entry.getValue().clone();
        		accessors.put(key, value);
        	}
    }

    /**
     * Gives the copy its own MethodTemplate clones, each bound to it through setContext; source
     * must not be null.
     */
    private void copyMethods(ClassTemplate source) {
		methodsByType = new MethodTemplate[TemplateMethod.MethodType.values().length];
        for (int i = 0; i < methodsByType.length; i++) {
        	if (source.methodsByType[i] != null)
        	{
        		methodsByType[i] = source.methodsByType[i].clone();
        		methodsByType[i].setContext(this);
        	}
        }
    }

    /**
     * Numbers the slots in HashMap iteration order and stores each number in its slot, so
     * remapLocals can find that slot's entry in a mapping array. For example, three accessors get
     * 0, 1 and 2.
     */
    ValueTypeInfo[] toValues(TemplateHandler thandler) {
		ValueTypeInfo[] result = new ValueTypeInfo[accessors.size()];
		int i = 0;
        for (NamedSlot slot : accessors.values()) {
        	slot.setValue(i);
        	Type t = slot.getType();
        	String name = slot.getName();
        	result[i++] = new TemplateVariable(this, t, thandler, name);
        }
        return result;
    }

    /**
     * map is indexed by the numbers toValues stored, so toValues must run first; a slot numbered 2
     * with map[2] = 7 gets index 7.
     */
    void remapLocals(int[] map) {
		for (NamedSlot slot : accessors.values()) {
			int previous = slot.getValue();
			slot.setIndex(map[previous]);
		}
    }

    /**
     * Must run on a clone, because copyMethods reads the parent's templates. Returns null when
     * there is no entry template or it yields no instructions.
     */
    InlineSequence inlineMethodEntry(TemplateHandler thandler) {
		InlineSequence result = null;

    	// reset tracking variables
    	freeLocals = new HashSet<Integer>();
    	// allocateLocal falls back to this handler's sorter, so the handler is stored before any
    	// translation.
    	this.context = thandler;
    	
        copyMethods(parent);
    	MethodTemplate mtemplate = methodsByType[TemplateMethod.MethodType.methodEntry.ordinal()];
    	InlineInstruction[] instructions = mtemplate == null ? null : mtemplate.translate(thandler);
    	if (instructions != null) {
    		result = new InlineSequence(instructions, inlineCache, thandler);
    	}
        return result;
    }

    /**
     * Also needs a clone, and it keeps the free locals and handler from the last
     * inlineMethodEntry. Returns null when no template of the chosen type exists or translation
     * yields nothing.
     */
    InlineSequence inlineMethodExit(TemplateHandler thandler, int insnOpcode) {

        InlineSequence result = null;
        copyMethods(parent);

        // an athrow exit uses the exception exit template
        int index;
        if (insnOpcode == Opcodes.ATHROW)
        	index = TemplateMethod.MethodType.exceptionMethodExit.ordinal();
        else
        	index = TemplateMethod.MethodType.normalMethodExit.ordinal();
        
        MethodTemplate mtemplate = methodsByType[index];
        if (mtemplate != null)
        {
			InlineInstruction[] instructions = mtemplate.translate(thandler, insnOpcode);
	        if (instructions != null) {
	        	result = new InlineSequence(instructions, inlineCache, thandler);
	        }
        }
        return result;
    }

	/**
	 * The list is created lazily, so getTryBlocks returns null rather than an empty array when no
	 * block was added.
	 */
	void addTryBlock(Label start, Label end, Label handler, String type) {
		if (tryBlocks == null)
			tryBlocks = new ArrayList<TryCatchBlock>();
		tryBlocks.add(new TryCatchBlock(start,end,handler,type));
	}


	/**
	 * Ranges use TryCatchBlock too but are kept in a list apart from the try blocks.
	 */
	void addLocalVarRange(Label start, Label end, Label handler, String type) {
		if (localVarRanges == null)
			localVarRanges = new ArrayList<TryCatchBlock>();
		localVarRanges.add(new TryCatchBlock(start,end,handler,type));
	}


	TryCatchBlock[] getTryBlocks(TemplateHandler thandler) {

        TryCatchBlock[] result = null;

		if (tryBlocks != null) {
			result = tryBlocks.toArray(new TryCatchBlock[tryBlocks.size()]);
		}

        return result;
    }
	
	TryCatchBlock[] getLocalVarRanges(TemplateHandler thandler) {

        TryCatchBlock[] result = null;

        if (localVarRanges != null) {
			result = localVarRanges.toArray(new TryCatchBlock[localVarRanges.size()]);
		}

        return result;
    }


	String getClassName2() {
		return className;
	}


	/**
	 * Returns null for a name that has no accessor.
	 */
	NamedSlot getAccessor(String fieldName) {
		return accessors.get(fieldName);
	}


	/**
	 * Reuses a released local first and asks the handler's LocalVariablesSorter for a new one only
	 * when none fits. It needs the state set by inlineMethodEntry. A two-slot type needs n and n+1
	 * both free: with {3, 4} free, a long takes 3 and removes both, but with {3, 5} free it gets a
	 * new local.
	 */
	int allocateLocal(Type t) {
        int freeLocal = -1;

		for (Integer currentFree : freeLocals) {
	
			// a two-slot type needs two adjacent free locals
			if (t.getSize() == 2) {
	            int above = currentFree + 1;
	            if (freeLocals.contains(above)) {
	            	freeLocal = currentFree;
	            	// The loop breaks right after these removals, so iteration never goes on over
	            	// the changed set.
	            	freeLocals.remove(currentFree);
	            	freeLocals.remove(above);
	            	break;
	            }
	            continue;
	    	}
	        
		    freeLocal = currentFree;
	        freeLocals.remove(currentFree);
	        break;
		}

		// if no free local fits, increase the local depth
        if (freeLocal == -1)
            freeLocal = context.getLocalVariablesSorter().newLocal(t);
        
		return freeLocal;
	}


	/**
	 * A two-slot type releases both of its indices, so allocateLocal can reuse them as a pair or
	 * as two single slots.
	 */
	void freeLocal(int local, Type t) {
    	freeLocals.add(local);
        if (t.getSize() == 2)
        	freeLocals.add(local + 1);
	}


	/**
	 * Shared by every InlineSequence that any ClassTemplate builds.
	 */
	private final static AttributeMap inlineCache = new AttributeMap();
	static final String ignoredPattern1 = "".intern();

	static final 
	String ignoredPattern2 = "".intern();

	static final
	String ignoredPattern3 = "".intern();

	static final
	String ignoredPattern4 = "".intern();

	static final
	String ignoredPattern5 = "".intern();

	static final
	String ignoredPattern6 = "".intern();

	/**
	 * collectAccessors uses each entry as a regular expression.
	 */
	private final static String ignoredPatterns[] = new String[] {
			ignoredPattern1,
			ignoredPattern2, ignoredPattern3, ignoredPattern4,
			ignoredPattern5, ignoredPattern6, };
	static {
		accessorPrefix = "".intern();
	}
}
