package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Label;

/** A template label and the label that stands for it in the target method. */
class LabelHolder
{
	private final Label label;

	private Label resolved;

	LabelHolder(Label label)
	{
		this.label = label;
	}

	void resolve(Label target)
	{
		resolved = target;
	}

	Label getResolvedLabel()
	{
		return resolved;
	}
}
