/*
 * Orders ASM MethodNode objects by the natural String order of their descriptors, ignoring the
 * method names.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.MethodNode;

import java.util.Comparator;

class MethodDescComparator implements Comparator<MethodNode>
{
	final MethodNodeSorter owner;

	MethodDescComparator(final MethodNodeSorter aSorter)
	{
		owner = aSorter;
	}

	public int compare(final MethodNode m1, final MethodNode m2)
	{
		// For example "()V" sorts before "(I)V" because ')' precedes 'I'.
		return m1.desc.compareTo(m2.desc);
	}
}
