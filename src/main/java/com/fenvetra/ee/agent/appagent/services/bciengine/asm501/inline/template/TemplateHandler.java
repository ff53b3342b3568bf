package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.appagent.services.bciengine.analysis.MethodRewriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.InlineMethodContext;

/** The target method a template is translated for: its locals, arguments and the values of template parameters. */
public interface TemplateHandler extends InlineMethodContext
{
	boolean isEnabled(String accessorName);

	MethodRewriter getLocalVariablesSorter();

	boolean needsPlaceholder();

	int getArrayLocal();

	int getObjectLocal();

	int getValueLocal();

	int getAccess();

	Type[] getArgumentTypes();

	Object lookupParameter(int templateParamIndex, String paramName, TemplateMethod.MethodType methodType, Type type);
}
