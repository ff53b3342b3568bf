/*
 * Describes one template accessor as a typed value, and the handler decides by the accessor's name
 * whether it is enabled.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.ValueTypeInfo;

class TemplateVariable implements ValueTypeInfo {
	
	final Type type;
	final TemplateHandler context;
	final String name;
	final ClassTemplate owner;

	TemplateVariable(ClassTemplate owner, Type type, TemplateHandler thandler, String name) {
		this.owner = owner;
		this.type = type;
		this.context = thandler;
		this.name = name;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Asks the handler on every call instead of keeping the answer.
	 */
	public boolean isEnabled() {
		return context.isEnabled(name);
	}

}
