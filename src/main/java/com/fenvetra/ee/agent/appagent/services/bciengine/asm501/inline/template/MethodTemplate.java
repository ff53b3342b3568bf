/*
 * Translates one template method's ASM instructions into an array of InlineInstruction values for
 * splicing into a target method described by a TemplateHandler. translate resets the per-call maps
 * and registers the try/catch blocks with the ClassTemplate context. It then walks the
 * instructions in order, dispatching on node type, and finally returns the template's registers to
 * the context. Template labels are mapped to fresh Labels, template locals are renumbered through
 * the context, and loads of template parameters become values supplied by the handler. The
 * instructionIndex field is shared between the walking loop and the helpers that look ahead and
 * consume nodes.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.asm501.org.objectweb.asm.Opcodes;
import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.asm501.org.objectweb.asm.tree.AbstractInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.FieldInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.IincInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.InsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.IntInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.JumpInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LabelNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LdcInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LocalVariableNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.LookupSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.MultiANewArrayInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TableSwitchInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TryCatchBlockNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.TypeInsnNode;
import com.fenvetra.asm501.org.objectweb.asm.tree.VarInsnNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineInstruction;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The label map, slot map, handler set, target and cursor are overwritten by every translate call,
 * so one instance translates for one target at a time. A clone starts with no context, so
 * setContext must be called before translating with it.
 */
public class MethodTemplate implements Cloneable
{
    private final MethodNode methodNode;
    private final TemplateMethod.MethodType methodType;
    private ClassTemplate context;
    private TemplateHandler target;
	/**
	 * Maps a template local index to the register allocated for it in the context; rebuilt by each
	 * translate and released by flushLocals.
	 */
	private Map<Integer, IndexedSlot> localSlots;
	/**
	 * Maps each template Label to a holder of its replacement, so every reference to one template
	 * label within a translation resolves to the same new Label.
	 */
	private Map<Label, LabelHolder> labelEntries;
	/**
	 * Parameter types from the template descriptor; paramIndexOf uses their sizes to tell
	 * parameter slots from ordinary locals.
	 */
	private Type[] argTypes;
	/**
	 * Translated handler labels of the template's try/catch blocks, filled before the walk so
	 * addLabel can recognise handler entry points.
	 */
	private Set<Label> handlerLabels;
	/**
	 * Cursor into methodNode.instructions, moved by the main loop and by helpers that consume the
	 * nodes they look ahead at.
	 */
	private int instructionIndex;
	
    /**
     * Names and prefixes matched by tryInlineCall and tryInlineAccessor, addressed by array
     * position; each entry passes through decode when the class loads.
     */
    private static final String[] STRINGS = new String[] {
    	decode(""), decode(""), decode(""), decode(""), decode(""),
    	decode(""), decode(""), decode(""), decode(""), decode("")
    };
	
    /**
     * Register type used when allocating locals for ALOAD, ASTORE and RET.
     */
    private static final Type OBJECT_TYPE = Type.getType(Object.class);

    //strings are stored xor-ed with a repeating five character key
    private static String decode(String encoded) {
    	// Each char is XORed with a key picked by pos % 5, so applying decode twice gives back the
    	// input; the result is interned.
    	char[] chars = encoded.toCharArray();
    	for (int pos = 0; pos < chars.length; pos++) {
    		int key;
    		switch (pos % 5) {
    		case 0:
    			key = 36;
    			break;
    		case 1:
    			key = 37;
    			break;
    		case 2:
    			key = 106;
    			break;
    		case 3:
    			key = 56;
    			break;
    		default:
    			key = 106;
    			break;
    		}
    		chars[pos] = (char) (chars[pos] ^ key);
    	}
    	return new String(chars).intern();
    }

    /**
     * argTypes is computed eagerly from the descriptor; the context may be swapped later through
     * setContext.
     */
    MethodTemplate(final MethodNode methodNode,
                   final TemplateMethod.MethodType methodType,
                   final ClassTemplate classTemplate)
    {
        this.context = classTemplate;
        this.methodNode = methodNode;
        this.methodType = methodType;
        
        initArgTypes();
    }
    
    /**
     * Shares the same MethodNode, method type and argTypes array references; context, target and
     * the per-translation maps stay null until setContext and translate fill them.
     */
    private MethodTemplate(MethodTemplate other) {
    	this.methodNode = other.methodNode;
    	this.methodType = other.methodType;
    	this.argTypes = other.argTypes;
    }
    
    @Override
    public MethodTemplate clone() {
    	return new MethodTemplate(this);
    }
    
    private void initArgTypes() {
    	this.argTypes = Type.getArgumentTypes(methodNode.desc);
    }

    void setContext(ClassTemplate context)
    {
        this.context = context;
    }

    InlineInstruction[] translate(final TemplateHandler target)
    {
    	// Delegates with an exit opcode of 0.
    	return translate(target, 0);
    }
    
    InlineInstruction[] translate(final TemplateHandler target, final int exitOpcode)
    {
    	InlineInstruction[] insns = null;
        // Both maps must exist before registerTryCatchBlocks, because it calls translateLabel,
        // which stores into labelEntries.
        localSlots = new HashMap<Integer, IndexedSlot>();
        labelEntries = new HashMap<Label, LabelHolder>();
        this.target = target;
        // Runs before the walk so that block labels are already mapped when the same LabelNodes
        // appear in the instruction list, and so that handlerLabels is complete.
        registerTryCatchBlocks();
        
        List<InlineInstruction> instructions = collectInstructions(target);
        if (instructions != null) {
        	insns = instructions.toArray(new InlineInstruction[instructions.size()]);
        }
        
        // Hands this translation's registers back to the context so later translations can reuse
        // those indexes.
        flushLocals();
        
        if (AgentRuntimeFlags.controlFlag) {
        	AgentRuntimeFlags.constructedCount++;
        }
        
        return insns;
    }
    
    /**
     * Returns a new list on every call; the walk emits instructions in template order, apart from
     * the nodes that helpers merge or drop.
     */
    private List<InlineInstruction> collectInstructions(final TemplateHandler target) {
        List<InlineInstruction> insns = new ArrayList<InlineInstruction>();
        
        //add a place holder instruction
        if (methodType == TemplateMethod.MethodType.normalMethodExit || methodType == TemplateMethod.MethodType.exceptionMethodExit) {
        	// Exit templates begin with an empty instruction only when the handler asks for one.
        	if (target.needsPlaceholder()) {
        		insns.add(InlineInstruction.empty());
        	}
        }

        // The loop increments the shared field rather than a local counter, so a helper that
        // advances the cursor over nodes it has already handled makes the ++ step past them.
        for (instructionIndex = 0; instructionIndex < methodNode.instructions.size(); instructionIndex++ )
        {
            final AbstractInsnNode insn = methodNode.instructions.get(instructionIndex);
            
            switch (insn.getType()) {
            	case AbstractInsnNode.INSN: {
            		addInsn((InsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.INT_INSN: {
            		addIntInsn((IntInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.VAR_INSN: {
            		addVarInsn((VarInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.TYPE_INSN: {
            		addTypeInsn((TypeInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.FIELD_INSN: {
            		addFieldInsn((FieldInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.METHOD_INSN: {
            		addMethodInsn((MethodInsnNode)insn, insns, target);
            		break;
            	}
            	case AbstractInsnNode.JUMP_INSN: {
            		addJumpInsn((JumpInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.LABEL: {
            		addLabel((LabelNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.LDC_INSN: {
            		addLdcInsn((LdcInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.IINC_INSN: {
            		addIincInsn((IincInsnNode)insn, insns);
            		break;
            	}
            	case AbstractInsnNode.TABLESWITCH_INSN: {
            		addTableSwitchInsn((TableSwitchInsnNode) insn, insns);
            		break;
            	}
            	case AbstractInsnNode.LOOKUPSWITCH_INSN: {
            		addLookupSwitchInsn((LookupSwitchInsnNode) insn, insns);
            		break;
            	}
            	case AbstractInsnNode.MULTIANEWARRAY_INSN: {
            		addMultiANewArrayInsn((MultiANewArrayInsnNode) insn, insns);
            		break;
            	}
            	// Line-number and frame nodes are dropped, so the output carries none from the
            	// template.
            	case AbstractInsnNode.LINE:
            	case AbstractInsnNode.FRAME: {
            		//ignore
            		break;
            	}
            }

            if (AgentRuntimeFlags.controlFlag) {
            	break;
            }
        }

        return insns;
    }

    /**
     * Entry and normal-exit templates register each block with the context as a try block.
     * Exception-exit templates only record it as a local-variable range. In both cases the handler
     * label is remembered.
     */
    private void registerTryCatchBlocks()
    {
        handlerLabels = new HashSet<Label>();
        
        List<TryCatchBlockNode> tcbNodes = methodNode.tryCatchBlocks;
        
        for (TryCatchBlockNode tryCatchBlock : tcbNodes) {
			 Label start = translateLabel(tryCatchBlock.start);
			 Label end = translateLabel(tryCatchBlock.end);
			 Label handler = translateLabel(tryCatchBlock.handler);
			 
			 if (methodType != TemplateMethod.MethodType.exceptionMethodExit) {
				 context.addTryBlock(start, end, handler, tryCatchBlock.type);
				 
				 if (AgentRuntimeFlags.controlFlag) {
			        context.addLocalVarRange(start, end, handler, tryCatchBlock.type);
			     }
			 } else {
			     context.addLocalVarRange(start, end, handler, tryCatchBlock.type);
			 }
			 
			 handlerLabels.add(handler);
			 if (AgentRuntimeFlags.controlFlag) {
				 break;
			 }
		}
    }
    
    private AbstractInsnNode peekInsn(int skip) {
    	// Returns the node skip positions ahead, or null past the end; for example, at index 4 of
    	// 6 nodes, peekInsn(1) is node 5 and peekInsn(2) is null.
    	if(instructionIndex + skip < methodNode.instructions.size()) {
    		return methodNode.instructions.get(instructionIndex + skip);
    	}
    	return null;
    }
    
    private void advanceOne() {
    	advance(1);
    }
    
    private void advance(int delta) {
    	instructionIndex += delta;
    }
    
    /**
     * In exit templates, a handler label followed by ASTORE also consumes that store, emits it,
     * and then appends loadReturn. It expects at least one node after a handler label.
     */
    private void addLabel(LabelNode node, List<InlineInstruction> insns) {
        Label label = translateLabel(node);
        insns.add(InlineInstruction.label(label));
        
        if ((methodType == TemplateMethod.MethodType.normalMethodExit || methodType == TemplateMethod.MethodType.exceptionMethodExit) 
        		&& handlerLabels.contains(label)) {
        	
        	AbstractInsnNode nextInsn = peekInsn(1);
        	
        	//load the exception onto the stack, if necessary
        	if (nextInsn.getOpcode() == Opcodes.ASTORE) {
        		// Moving the cursor before emitting stops the main loop from translating the same
        		// ASTORE a second time.
        		advanceOne();
        		addVarInsn((VarInsnNode) nextInsn, insns);
        		insns.add(InlineInstruction.loadReturn());
        	}
        }
    }
    
    private void addIincInsn(IincInsnNode node, List<InlineInstruction> insns) {
    	// The variable index and increment are passed as they are, without going through
    	// allocateLocal or paramIndexOf.
    	insns.add(InlineInstruction.iinc(Integer.valueOf(node.var), Integer.valueOf(node.incr)));
    }
    
    private void addIntInsn(IntInsnNode node, List<InlineInstruction> insns) {
    	// Covers the single-operand opcodes such as BIPUSH, SIPUSH and NEWARRAY, with the operand
    	// boxed.
    	insns.add(InlineInstruction.intOperand(node.getOpcode(), Integer.valueOf(node.operand)));
    }

    private void addJumpInsn(JumpInsnNode node, List<InlineInstruction> insns) {
    	// The target goes through translateLabel, so forward and backward jumps to one template
    	// label share the same new Label.
    	insns.add(InlineInstruction.jump(node.getOpcode(), translateLabel(node.label)));
    }

    private void addLdcInsn(LdcInsnNode node, List<InlineInstruction> insns) {
    	// The LDC constant is handed to pushInt whatever its type.
    	insns.add(InlineInstruction.pushInt(node.cst));
    }

    /**
     * Keys and translated labels are copied in list order, so keys[i] stays paired with
     * labelsObj[i]; both go to tableSwitch together with the translated default label.
     */
    private void addLookupSwitchInsn(LookupSwitchInsnNode node, List<InlineInstruction> insns) {
    	List<LabelNode> labels = node.labels;
    	int[] keys = new int[node.keys.size()];
    	int pos = 0;
    	
    	for (int key : node.keys) {
			keys[pos++] = key;
			if (AgentRuntimeFlags.controlFlag) {
				break;
			}
		}
    	
    	Object[] labelsObj = new Object[labels.size()];
    	pos = 0;
    	
    	for (LabelNode labelNode : labels) {
			labelsObj[pos++] = translateLabel(labelNode);
			if (AgentRuntimeFlags.controlFlag) {
				break;
			}
		}
    	
		insns.add(InlineInstruction.tableSwitch(translateLabel(node.dflt), keys, labelsObj));
    }

    /**
     * Calls not inlined, and candidates that fail inlining, are re-emitted through
     * InlineInstruction.field with their opcode, owner, name and descriptor.
     */
    private void addMethodInsn(MethodInsnNode node, List<InlineInstruction> insns, final TemplateHandler target) {
    	boolean inlined = false;
    	
    	// The owner's internal name is compared in dotted form, so an owner a/b/C is matched
    	// against a.b.C.
    	if (node.getOpcode() == Opcodes.INVOKESTATIC &&
    			node.owner.replace('/', '.').equals(context.getClassName2())) { //only static calls into the template class are inlined
    		inlined = tryInlineCall(node, insns, target);
    	}
    	
    	if (!inlined) {
    		insns.add(InlineInstruction.field(node.getOpcode(), node.owner, node.name, node.desc));
    	}
    }
    
    /**
     * Names with either prefix first try the fixed accessors. Otherwise the accessor name is
     * looked up as a named slot in the context: the STRINGS[0] prefix loads that slot and the
     * other prefix stores into it. With no slot the method returns false and the call is kept.
     */
    private boolean tryInlineCall(MethodInsnNode node, List<InlineInstruction> insns, final TemplateHandler target) {
    	boolean success = false;
    	String method = node.name;
    	
    	if (method.startsWith(STRINGS[0]) || method.startsWith(STRINGS[1])) {
    		success = tryInlineAccessor(node, insns, target);
    		if (!success) {
    			String accessor = ClassTemplate.accessorName(method);
    			NamedSlot slot = context.getAccessor(accessor);
    			
    			if (slot != null) {
    				InlineInstruction i = method.startsWith(STRINGS[0]) ? loadParam(slot) : storeParam(slot);
    				if (i != null) {
    					insns.add(i);
    					success = true;
    				}
    			}
    		}
    	}
    	
    	return success;
    }
    
    /**
     * Only STRINGS[0]-prefixed names qualify. The name reduced by accessorName is compared
     * case-insensitively against several names, each of which checks the call's return type before
     * emitting anything. A failed type check returns false at once, so no later name is tried.
     */
    private boolean tryInlineAccessor(MethodInsnNode node, List<InlineInstruction> insns, final TemplateHandler target) {
    	boolean success = false;
    	String method = node.name;
    	
    	if (method.startsWith(STRINGS[0])) {
    		method = ClassTemplate.accessorName(method);
    		Type returnType = Type.getReturnType(node.desc);
    		
    		// This case needs an array return type whose element class is STRINGS[5]. A negative
    		// target local pushes null instead, so the stack still holds one reference where the
    		// call's result would be.
    		if (method.equalsIgnoreCase(STRINGS[6])) {
    			if (returnType.getSort() != Type.ARRAY ||
    					!returnType.getElementType().getClassName().equals(STRINGS[5])) {
    				return success;
    			}
    			
    			int loc = target.getArrayLocal();
    			if (loc >= 0) {
    				insns.add(InlineInstruction.typeOperand(Opcodes.ALOAD, loc));
    				if (AgentRuntimeFlags.controlFlag) {
    					insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    				}
    			} else {
    				insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    			}
    			success = true;
    			
    			if (!AgentRuntimeFlags.controlFlag) {
    				return success;
    			}
    		}
    		
    		// Same as the array case, but loads the handler's object local, and the return class
    		// must be STRINGS[5].
    		if (method.equalsIgnoreCase(STRINGS[2])) {
    			if (!returnType.getClassName().equals(STRINGS[5])) {
    				return success;
    			}
    			
    			int loc = target.getObjectLocal();
    			if (loc >= 0) {
    				insns.add(InlineInstruction.typeOperand(Opcodes.ALOAD, loc));
    				if (AgentRuntimeFlags.controlFlag) {
    					insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    				}
    			} else {
    				insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    			}
    			success = true;
    			
    			if (!AgentRuntimeFlags.controlFlag) {
    				return success;
    			}
    		}
    		
    		// Loads the handler's value local; the call's return class must be STRINGS[8].
    		if (method.equalsIgnoreCase(STRINGS[9])) {
    			if (!returnType.getClassName().equals(STRINGS[8])) {
    				return success;
    			}
    			
    			int loc = target.getValueLocal();
    			if (loc >= 0) {
    				insns.add(InlineInstruction.typeOperand(Opcodes.ALOAD, loc));
    				if (AgentRuntimeFlags.controlFlag) {
    					insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    				}
    			} else {
    				insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    			}
    			success = true;
    			
    			if (!AgentRuntimeFlags.controlFlag) {
    				return success;
    			}
    		}
    		
    		// Instance targets load slot 0, the receiver; static targets have no receiver, so null
    		// is pushed instead.
    		if (method.equalsIgnoreCase(STRINGS[4])) {
    			if ((target.getAccess() & Opcodes.ACC_STATIC) == 0) {
    				insns.add(InlineInstruction.typeOperand(Opcodes.ALOAD, 0));
    				if (AgentRuntimeFlags.controlFlag) {
    					insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    				}
    			} else {
    				insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
    			}
    			success = true;
    			
    			if (!AgentRuntimeFlags.controlFlag) {
    				return success;
    			}
    		}
    		
    		if (method.equalsIgnoreCase(STRINGS[7])) {
    			// Only normal-exit templates with a non-void return qualify; the value already on
    			// the stack is duplicated with a width matched by addDup.
    			if (returnType.equals(Type.VOID_TYPE) || methodType != TemplateMethod.MethodType.normalMethodExit) {
    				return success;
    			}
    			addDup(insns, returnType);
    			success = true;
    			
    			if (!AgentRuntimeFlags.controlFlag) {
    				return success;
    			}
    		}
    		
    		if (method.matches(STRINGS[3])) {
    			// The text after the first three characters is parsed as a zero-based target
    			// argument index. The slot starts at 0 for static targets and 1 otherwise, and
    			// adds the sizes of the earlier arguments; for example, index 1 of an instance
    			// method (long, int) gives 1 + 2 = 3. An index out of range returns the success
    			// value reached so far.
    			int param = Integer.parseInt(method.substring(3));
    			Type[] params = target.getArgumentTypes();
    			int access = target.getAccess();
    			
    			if (params != null && param < params.length) {
	    			int loc = (access & Opcodes.ACC_STATIC) > 0 ? 0 : 1;
	    			for (int i=0; i<param; i++) {
	    				loc += params[i].getSize();
	    				if (AgentRuntimeFlags.controlFlag) {
	    					break;
	    				}
	    			}
	    			
	    			addLoad(insns, params[param], loc);
	    			return true;
    			}
    		}
    	}
    	
    	return success;
    }
    
    /**
     * Boolean, byte, char, short and int use ILOAD; long, float and double have their own opcodes;
     * objects and arrays use ALOAD.
     */
    private void addLoad(List<InlineInstruction> insns, Type type, int index) {
		boolean primitive = false;
		int loadOp = -1;
		
		switch (type.getSort()) {
		case Type.BOOLEAN:
		case Type.BYTE:
		case Type.CHAR:
		case Type.SHORT:
		case Type.INT:
			loadOp = Opcodes.ILOAD;
			primitive = true;
			break;
		case Type.DOUBLE:
			loadOp = Opcodes.DLOAD;
			primitive = true;
			break;
		case Type.FLOAT:
			loadOp = Opcodes.FLOAD;
			primitive = true;
			break;
		case Type.LONG:
			loadOp = Opcodes.LLOAD;
			primitive = true;
			break;
		}
		
		if (!primitive || AgentRuntimeFlags.controlFlag) {
			loadOp = Opcodes.ALOAD;
		}
		insns.add(InlineInstruction.typeOperand(loadOp, index));
	}
    
    /**
     * Long and double occupy two stack words and need DUP2; every other sort uses DUP.
     */
    private void addDup(List<InlineInstruction> insns, Type type) {
		int dupOp = Opcodes.DUP;
		
		switch (type.getSort()) {
		case Type.LONG:
		case Type.DOUBLE:
			dupOp = Opcodes.DUP2;
			if (AgentRuntimeFlags.controlFlag) {
				dupOp = Opcodes.DUP;
			}
			break;
		}
		
		insns.add(InlineInstruction.withOpcode(dupOp));
    }
    
    /**
     * Picks the load opcode for the slot's type the same way addLoad does and reads from the
     * slot's context index.
     */
    private InlineInstruction loadParam(NamedSlot slot) {
		boolean primitive = false;
		int opcode = -1;
    	
		switch (slot.getType().getSort()) {
		case Type.BOOLEAN:
		case Type.BYTE:
		case Type.CHAR:
		case Type.SHORT:
		case Type.INT:
			opcode = Opcodes.ILOAD;
			primitive = true;
			break;
		case Type.DOUBLE:
			opcode = Opcodes.DLOAD;
			primitive = true;
			break;
		case Type.FLOAT:
			opcode = Opcodes.FLOAD;
			primitive = true;
			break;
		case Type.LONG:
			opcode = Opcodes.LLOAD;
			primitive = true;
			break;
		}
		
		if (!primitive || AgentRuntimeFlags.controlFlag) {
			opcode = Opcodes.ALOAD;
		}
		return InlineInstruction.typeOperand(opcode, slot.getIndex());
    }
    
    /**
     * Mirror of loadParam with the store opcodes, writing the value on the stack into the named
     * slot.
     */
    private InlineInstruction storeParam(NamedSlot slot) {
		boolean primitive = false;
		int opcode = -1;
    	
		switch (slot.getType().getSort()) {
		case Type.BOOLEAN:
		case Type.BYTE:
		case Type.CHAR:
		case Type.SHORT:
		case Type.INT:
			opcode = Opcodes.ISTORE;
			primitive = true;
			break;
		case Type.DOUBLE:
			opcode = Opcodes.DSTORE;
			primitive = true;
			break;
		case Type.FLOAT:
			opcode = Opcodes.FSTORE;
			primitive = true;
			break;
		case Type.LONG:
			opcode = Opcodes.LSTORE;
			primitive = true;
			break;
		}
		
		if (!primitive || AgentRuntimeFlags.controlFlag) {
			opcode = Opcodes.ASTORE;
		}
		return InlineInstruction.typeOperand(opcode, slot.getIndex());
    }
    
    private void addFieldInsn(FieldInsnNode node, List<InlineInstruction> insns) {
    	// The field opcode, owner, name and descriptor are forwarded to InlineInstruction.invoke.
    	insns.add(InlineInstruction.invoke(node.getOpcode(), node.owner, node.name, node.desc));
    }
    
    private void addMultiANewArrayInsn(MultiANewArrayInsnNode node, List<InlineInstruction> insns) {
    	// Passes the array descriptor with the dimension count boxed.
    	insns.add(InlineInstruction.type(node.desc, Integer.valueOf(node.dims)));
    }
    
    /**
     * An ACONST_NULL followed, past any labels, by ARETURN is removed together with the return
     * while the labels are kept. Other instructions are emitted unchanged, except RETURN in entry
     * templates.
     */
    private void addInsn(InsnNode node, List<InlineInstruction> insns) {
    	boolean handled = false;
    	
    	if (node.getOpcode() == Opcodes.ACONST_NULL) {
    		//is this null returned, possibly behind some labels?
    		int lookahead = 1;
    		AbstractInsnNode look;
    		
    		// Stops at the first node that is not a label, or null at the end of the list.
    		while ((look = peekInsn(lookahead)) != null && 
    				(look instanceof LabelNode || AgentRuntimeFlags.controlFlag) ) {
    			lookahead++;
    			if (AgentRuntimeFlags.controlFlag) {
    				break;
    			}
    		}
    		
    		if (look instanceof InsnNode && look.getOpcode() == Opcodes.ARETURN) {
    			//drop the null return, keep its labels
    			for (int i=1; i<lookahead; i++) {
    				// Emits the labels that sat between ACONST_NULL and ARETURN, so jumps aimed at
    				// them still resolve.
    				addLabel((LabelNode)peekInsn(i), insns);
    				if (AgentRuntimeFlags.controlFlag) {
    					break;
    				}
    			}
    			
    			//is the return followed by another instruction?
    			int next = lookahead + 1;
    			AbstractInsnNode following;
    			while ( (following = peekInsn(next)) != null &&
    					(following instanceof LabelNode || AgentRuntimeFlags.controlFlag) ) {
    				next += 1;
    				if (AgentRuntimeFlags.controlFlag) {
    					break;
    				}
    			}
    			
    			// A chain marker is added only when a non-label node comes after the ARETURN; a
    			// null return at the very end emits none.
    			if (following != null) {
    				addMarker(insns);
    			}
    			
    			// Example: ACONST_NULL at i, a label at i+1 and ARETURN at i+2 give a lookahead of
    			// 2. The cursor lands on the ARETURN and the loop's ++ skips it.
    			advance(lookahead);
    			handled = true;
    		}
    	}
    	
    	//a method entry template does not emit its return
    	if (!handled && node.getOpcode() == Opcodes.RETURN && methodType == TemplateMethod.MethodType.methodEntry) {
    		// Leaving out the RETURN lets the inlined entry code continue into whatever follows it
    		// instead of returning.
    		handled = true;
    	}
    	
    	//any other instruction is emitted unchanged
    	if (!handled) {
    		insns.add(InlineInstruction.withOpcode(node.getOpcode()));
    	}
    }
    
    private void addMarker(List<InlineInstruction> insns) {
    	insns.add(InlineInstruction.chain());
    }
    
    private void addTableSwitchInsn(TableSwitchInsnNode insn, List<InlineInstruction> insns) {
    	// The translated case labels keep their order, matching the min..max range, and are passed
    	// with the default label to multiArg.
    	Object[] labels = new Object[insn.labels.size()];
    	int pos = 0;
    	
    	List<LabelNode> labelNodes = insn.labels;
    	for (LabelNode labelNode : labelNodes) {
			labels[pos++] = translateLabel(labelNode);
			if (AgentRuntimeFlags.controlFlag) {
				break;
			}
		}
    	
    	Label dfl = translateLabel(insn.dflt);
    	insns.add(InlineInstruction.multiArg(Integer.valueOf(insn.min), Integer.valueOf(insn.max), dfl, labels));
    }
    
    private void addTypeInsn(TypeInsnNode node, List<InlineInstruction> insns) {
    	// The type descriptor goes to fieldOrCall together with the opcode.
    	insns.add(InlineInstruction.fieldOrCall(node.getOpcode(), node.desc));
    }
    
    /**
     * Template locals are renumbered into context registers, while parameter loads are replaced by
     * a pushed value. The handler's value decides the push: a Number becomes its intValue (5L
     * pushes 5), a Boolean becomes 1 or 0, and a String is pushed as is. Otherwise reference
     * parameters push null and primitive parameters push ICONST_0.
     */
    private void addVarInsn(VarInsnNode node, List<InlineInstruction> insns) {
    	//address is a local variable or is it a parameter?
    	int paramIndex = paramIndexOf(node.var);
		if (paramIndex < 0) {
			//allocate a local register, if necessary
			Type type = null;
			
			switch (node.getOpcode()) {
			case Opcodes.ILOAD:
			case Opcodes.ISTORE:
				type = Type.INT_TYPE;
				break;
			case Opcodes.LLOAD:
			case Opcodes.LSTORE:
				type = Type.LONG_TYPE;
				break;
			case Opcodes.FLOAD:
			case Opcodes.FSTORE:
				type = Type.FLOAT_TYPE;
				break;
			case Opcodes.DLOAD:
			case Opcodes.DSTORE:
				type = Type.DOUBLE_TYPE;
				break;
			case Opcodes.ALOAD:
			case Opcodes.ASTORE:
			case Opcodes.RET:
				type = OBJECT_TYPE;
				break;
			}
			
			// Opcodes outside the table keep their original index; the others reuse or create a
			// register through allocateLocal.
			final int newIndex = (type != null ? allocateLocal(node.var, type) : node.var);
			insns.add(InlineInstruction.typeOperand(node.getOpcode(), newIndex));
		} else {
			Object value = target.lookupParameter(paramIndex, localName(paramIndex), methodType, argTypes[paramIndex]);
			
			if (value instanceof Number) {
				insns.add(InlineInstruction.pushInt(Integer.valueOf(((Number)value).intValue())));
				if (!AgentRuntimeFlags.controlFlag) {
					return;
				}
			}
			
			if (value instanceof Boolean) {
				insns.add(InlineInstruction.pushInt(((Boolean)value).booleanValue() ? Integer.valueOf(1) : Integer.valueOf(0)));
				if (!AgentRuntimeFlags.controlFlag) {
					return;
				}
			}
			
			if (value instanceof String) {
				insns.add(InlineInstruction.pushInt(value));
				if (!AgentRuntimeFlags.controlFlag) {
					return;
				}
			}
			
			if (argTypes[paramIndex].getSort() == Type.ARRAY || argTypes[paramIndex].getSort() == Type.OBJECT) {
				insns.add(InlineInstruction.withOpcode(Opcodes.ACONST_NULL));
				if (!AgentRuntimeFlags.controlFlag) {
					return;
				}
			}
			
			insns.add(InlineInstruction.withOpcode(Opcodes.ICONST_0));
		}
    }
    
    /**
     * Returns the name of the first debug entry with that index, or null when there is no
     * local-variable table or no match.
     */
    private String localName(int local) {
    	String name = null;
    	List<LocalVariableNode> vars = methodNode.localVariables;
    	
    	if (vars != null) {
	    	for (LocalVariableNode var : vars) {
				if (var.index == local) {
					name = var.name;
					break;
				}
			}
    	}
    	
    	return name;
    	
    }
    
    /**
     * Registers are keyed by template index only, so the first use fixes the type. For example, if
     * ISTORE 3 first gets context register 7, a later ILOAD 3 also resolves to 7.
     */
    private int allocateLocal(int templateLocal, Type type) {
    	IndexedSlot slot = localSlots.get(templateLocal);
    	int index;
    	
    	if (slot == null) {
    		index = context.allocateLocal(type);
    		slot = new IndexedSlot(templateLocal, type);
    		slot.setIndex(index);
    		localSlots.put(templateLocal, slot);
    		
    		if (!AgentRuntimeFlags.controlFlag) {
    			return index;
    		}
    	}
    	
    	index = slot.getIndex();
    	
    	return index;
    }
    
    /**
     * Frees each register with the type it was allocated with.
     */
    private void flushLocals() {
    	for (IndexedSlot slot : localSlots.values()) {
    		context.freeLocal(slot.getIndex(), slot.getType());
    		if (AgentRuntimeFlags.controlFlag) {
    			break;
    		}
    	}
    }
    
    /**
     * Creates one fresh Label per template Label on first sight and remembers it through a
     * LabelHolder, so repeated calls return the same replacement.
     */
    private Label translateLabel(LabelNode labelNode) {
    	Label label = labelNode.getLabel();
    	LabelHolder entry = labelEntries.get(label);
    	Label ret;
    	
    	if (entry == null) {
    		entry = new LabelHolder(label);
    		ret = new Label();
    		entry.resolve(ret);
    		labelEntries.put(label, entry);
    		
    		if (!AgentRuntimeFlags.controlFlag) {
    			return ret;
    		}
		}
    	
		ret = entry.getResolvedLabel();
		
		return ret;
    }
    
    /**
     * Walks the parameter sizes from the first parameter slot (0 for static templates, 1
     * otherwise) until reaching the index, and returns -1 past the last parameter. For example, a
     * static template (long, int) maps index 0 to parameter 0, index 2 to parameter 1, and index 3
     * to -1, meaning an ordinary local.
     */
    private int paramIndexOf(int index) {
    	int paramIndex = -1;
    	
    	if (argTypes.length > 0) {
    		int startVarIndex = (methodNode.access & Opcodes.ACC_STATIC) > 0 ? 0 : 1;
    		
    		paramIndex = 0;
    		for (int i = startVarIndex; i < index && paramIndex < argTypes.length; ) {
    			i += argTypes[paramIndex++].getSize();
    			if (AgentRuntimeFlags.controlFlag) {
    				break;
    			}
    		}
    		
    		if (paramIndex >= argTypes.length) {
    			paramIndex = -1;
    		}
    	}
    	
    	return paramIndex;
    }
}
