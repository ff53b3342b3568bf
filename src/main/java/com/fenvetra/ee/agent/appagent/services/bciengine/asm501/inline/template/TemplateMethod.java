package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

/** The roles a template method can have, named in its {@link TemplateAnnotation}. */
public final class TemplateMethod
{
	public enum MethodType
	{
		methodEntry, normalMethodExit, exceptionMethodExit
	}

	private TemplateMethod()
	{
	}
}
