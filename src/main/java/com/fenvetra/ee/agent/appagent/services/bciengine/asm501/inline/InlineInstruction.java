/*
 * Base for template instructions that are built through the static factories, have NamedToken
 * operands replaced from an attribute map, receive the method context, and are finally written to
 * a MethodRewriter. Each subclass reads its operands by position in emit and rebuilds itself in
 * clone, so the operand order a factory passes must match what that subclass reads. Every factory
 * returns a new object on each call. The context stays null until setContext is called, and the
 * subclasses here that read it write nothing while it is null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.ee.agent.appagent.services.bciengine.AttributeMap;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciException;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciEngineMarker;
import com.fenvetra.ee.agent.appagent.services.bciengine.NamedToken;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.lang.reflect.Array;

public abstract class InlineInstruction
{
	/**
	 * Used by subclasses that need an opcode; it is 0 for those built without one, such as labels,
	 * increments, switches and constant pushes.
	 */
	protected int opcode;
	
	/**
	 * Positional operands, null when built with only an opcode; entries may be NamedToken
	 * placeholders until resolveOperands replaces them in place.
	 */
	protected Object[] operands;
	
	protected InlineMethodContext context;
	
	
	protected InlineInstruction()
	{
	}
	
	
	InlineInstruction(int opcode)
	{
		this.opcode = opcode;
	}
	
	
	protected InlineInstruction(int opcode, Object operand0)
	{
		this.opcode = opcode;
		this.operands = new Object[]{operand0};
	}
	
	
	protected InlineInstruction(int opcode, Object operand0, Object operand1)
	{
		this.opcode = opcode;
		this.operands = new Object[]{operand0, operand1};
	}
	
	
	protected InlineInstruction(int opcode, Object operand0, Object operand1,
			Object operand2)
	{
		this.opcode = opcode;
		this.operands = new Object[]{operand0, operand1, operand2};
	}
	
	
	/**
	 * Leaves opcode at 0 and stores exactly four operands.
	 */
	protected InlineInstruction(Object operand0, Object operand1, Object operand2,
			Object operand3)
	{
		this.operands = new Object[]{operand0, operand1, operand2, operand3};
	}
	
	
	/**
	 * Stores the given array itself without copying, so in-place resolution later writes into the
	 * caller's array.
	 */
	protected InlineInstruction(Object... operands)
	{
		this.operands = operands;
	}
	
	
	/**
	 * The InvokeInstruction built here emits through the rewriter's field-instruction call.
	 */
	public static InlineInstruction invoke(int opcode, Object owner, Object name,
			Object desc)
	{
		return new InvokeInstruction(opcode, owner, name, desc);
	}
	
	
	public static InlineInstruction iinc(Object offset, Object amount)
	{
		return new IincInstruction(offset, amount);
	}
	
	
	public static InlineInstruction withOpcode(int opcode)
	{
		return new OpcodeInstruction(opcode);
	}
	
	
	public static InlineInstruction intOperand(int opcode, Object value)
	{
		return new IntOperandInstruction(opcode, value);
	}
	
	
	public static InlineInstruction jump(int opcode, Object label)
	{
		return new JumpInstruction(opcode, label);
	}
	
	
	public static InlineInstruction label(Object label)
	{
		return new LabelInstruction(label);
	}
	
	
	public static InlineInstruction pushInt(Object value)
	{
		return new PushIntInstruction(value);
	}
	
	
	/**
	 * Keys and labels are kept by reference; the labels may be named tokens that resolve to Label
	 * objects before emit.
	 */
	public static InlineInstruction tableSwitch(Object dflt, int[] keys,
			Object[] labels)
	{
		return new TableSwitchInstruction(dflt, keys, labels);
	}
	
	
	/**
	 * The FieldInstruction built here emits through the rewriter's method-instruction call, which
	 * is why call opcodes such as INVOKESTATIC are passed to it.
	 */
	public static InlineInstruction field(int opcode, Object owner, Object name,
			Object desc)
	{
		return new FieldInstruction(opcode, owner, name, desc);
	}
	
	
	public static InlineInstruction type(Object type, Object dims)
	{
		return new TypeInstruction(type, dims);
	}
	
	
	public static InlineInstruction multiArg(Object min, Object max, Object dflt,
			Object[] labels)
	{
		return new TableSwitchInstruction2(min, max, dflt, labels);
	}

	
	public static InlineInstruction fieldOrCall(int opcode, Object type)
	{
		return new TypeInstruction2(opcode, type);
	}
	
	
	public static InlineInstruction typeOperand(int opcode, Object local)
	{
		return new IntOperandInstruction2(opcode, local);
	}
	
	
	public static InlineInstruction empty()
	{
		return new ReturnCapture();
	}
	
	
	public static InlineInstruction loadReturn()
	{
		return new LoadReturnInstruction();
	}
	
	
	/**
	 * The chain reloads the value saved for the current return or throw and then repeats that
	 * opcode.
	 */
	public static InlineInstruction chain()
	{
		return new InstructionChain();
	}
	
	
	// Replaces named tokens among the operands, also inside array operands, with their resolved values.
	void resolveOperands(AttributeMap attrMap) throws BciException
	{
		// Read once, so the whole pass follows a single setting even if the flag changes
		// meanwhile.
		boolean inlineFlowFlag = AgentRuntimeFlags.inlineFlowFlag;
		if (operands != null)
		{
			for (int ii = 0; ii < operands.length; ii++)
			{
				if (operands[ii] instanceof NamedToken)
				{
					// With the flag clear, a resolved token is stored in place and the loop moves
					// on without scanning the new value as an array.
					operands[ii] = attrMap.getRequired((NamedToken)operands[ii]);
					if (!inlineFlowFlag)
					{
						continue;
					}
				}
				// Array operands are resolved element by element and updated through reflection; a
				// primitive array such as int[] switch keys passes unchanged, because its boxed
				// elements are never tokens.
				if (operands[ii] != null && operands[ii].getClass().isArray())
				{
					int count = Array.getLength(operands[ii]);
					for (int ij = 0; ij < count; ij++)
					{
						Object elem = Array.get(operands[ii], ij);
						if (elem instanceof NamedToken)
						{
							elem = attrMap.getRequired((NamedToken)elem);
							Array.set(operands[ii], ij, elem);
						}
						if (inlineFlowFlag)
						{
							break;
						}
					}
				}
				if (inlineFlowFlag)
				{
					break;
				}
			}
		}
	}
	
	
	public BciEngineMarker getContext()
	{
		return context;
	}
	
	
	public void setContext(InlineMethodContext context)
	{
		this.context = context;
	}
	
	
	abstract void emit(MethodRewriter mw);
	
	@Override
	public abstract InlineInstruction clone();
}
