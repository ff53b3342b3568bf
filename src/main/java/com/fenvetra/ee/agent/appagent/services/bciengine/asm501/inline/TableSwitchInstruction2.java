/*
 * Emits a tableswitch from four operands: the low key, the high key, the default label and the
 * case labels.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline;

import com.fenvetra.asm501.org.objectweb.asm.Label;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;

import java.util.Arrays;

class TableSwitchInstruction2 extends InlineInstruction
{
	TableSwitchInstruction2(Object min, Object max, Object dflt, Object[] labels)
	{
		super(min, max, dflt, labels);
	}

	@Override
	public void emit(MethodRewriter mv)
	{
		Object[] labels = (Object[])operands[3];
		// Operands are held as Objects, so the keys are read through Number and the labels are
		// copied into a typed Label[]; any element that is not a Label makes the copy throw.
		mv.tableSwitchInsn(((Number)operands[0]).intValue(), ((Number)operands[1]).intValue(), (Label)operands[2],
				Arrays.copyOf(labels, labels.length, Label[].class));
	}

	@Override
	public InlineInstruction clone()
	{
		return new TableSwitchInstruction2(operands[0], operands[1], operands[2], (Object[])operands[3]);
	}
}
