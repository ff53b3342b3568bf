package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Type;

/** A template local: its number in the template and the local it maps to in the target method. */
class IndexedSlot
{
	private int value;

	private final Type type;

	private int index = -1;

	IndexedSlot(int value, Type type)
	{
		this.value = value;
		this.type = type;
	}

	int getValue()
	{
		return value;
	}

	void setValue(int value)
	{
		this.value = value;
	}

	Type getType()
	{
		return type;
	}

	int getIndex()
	{
		return index;
	}

	void setIndex(int index)
	{
		this.index = index;
	}
}
