package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Type;

/** A template accessor's variable, kept in a local of the target method. */
class NamedSlot extends IndexedSlot implements Cloneable
{
	private final String name;

	NamedSlot(String name, Type type)
	{
		super(-1, type);
		this.name = name;
	}

	String getName()
	{
		return name;
	}

	@Override
	public NamedSlot clone()
	{
		NamedSlot copy = new NamedSlot(name, getType());
		copy.setValue(getValue());
		copy.setIndex(getIndex());
		return copy;
	}
}
