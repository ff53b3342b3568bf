/*
 * Emits a lookup switch from a default Label, int keys and a label array. The labels are held as
 * Object[] so named tokens can sit in them until they are resolved.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

class TableSwitchInstruction extends InlineInstruction
{
	TableSwitchInstruction(Object dflt, int[] keys, Object[] labels)
	{
		super(0, dflt, keys, labels);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		Object[] labels = (Object[]) operands[2];
		// Copying into Label[] throws ArrayStoreException if any element is still not a Label.
		mv.lookupSwitchInsn((Label) operands[0], (int[])operands[1], java.util.Arrays.copyOf(labels, labels.length, Label[].class));
	}
	
	
	@Override
	public InlineInstruction clone()
	{
		// The key and label arrays are passed by reference, so the clone shares them.
		return new TableSwitchInstruction(operands[0], (int[])operands[1], (Object[]) operands[2]);
	}
}
