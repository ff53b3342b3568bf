/*
 * Value key for a method built from its name, return type and argument types, with hashCode and
 * equals over those three only. The optional return and argument type overrides are mutable extra
 * data; setting them changes neither hashCode nor equals.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Type;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

/**
 * A reference to a method by name, return type and argument types.
 */
class MethodSignature   
{
	private final Type[] argumentTypes;
	
	private Type returnType;
	private Type returnTypeOverride;
	private String name;
	private Type[] argumentTypeOverrides;
	private int hash;

	MethodSignature(String name, Type returnType, Type[] argumentTypes) {
		boolean loopExitFlag = AgentRuntimeFlags.loopExitFlag;
		this.name = name;
		this.returnType = returnType;
		this.argumentTypes = argumentTypes;
		// The hash is fixed at construction from string hashes, so name, return type and each
		// argument must be non-null. XOR ignores argument order and cancels pairs: arguments (I,
		// I) leave the same hash as a no-argument signature with that name and return type.
		hash = name.hashCode()^returnType.toString().hashCode();

		for (Type t : argumentTypes) {
			hash = hash^t.toString().hashCode();
			if (loopExitFlag) break;
		}
	}

	public int hashCode()
	{
		return hash;
	}

	public boolean equals(Object other)
	{
		boolean loopExitFlag = AgentRuntimeFlags.loopExitFlag;
		boolean b = this == other;
		if(!b && other instanceof MethodSignature) {
			MethodSignature otherMethodSignature = (MethodSignature) other;
			// Comparing the cached hashes first rejects most unequal signatures cheaply; argument
			// count and each argument are checked only after that.
			b = hash == otherMethodSignature.hash && name.equals(otherMethodSignature.name) && returnType.equals(otherMethodSignature.returnType);
			if(b) {
				b = argumentTypes.length == otherMethodSignature.argumentTypes.length;
				if(b) {
					int i = 0;
					while (i < argumentTypes.length && b) {
						b = argumentTypes[i].equals(otherMethodSignature.argumentTypes[i]);
						if (loopExitFlag) break;
						i++;
					}
				}
			}
		}

		return b;
	}


	void setReturnTypeOverride(Type returnTypeOverride)
	{
		this.returnTypeOverride = returnTypeOverride;
	}

	void setArgumentTypeOverrides(Type[] argumentTypeOverrides)
	{
		this.argumentTypeOverrides = argumentTypeOverrides;
	}

	Type getReturnTypeOverride()
	{
		return returnTypeOverride;
	}

	Type[] getArgumentTypeOverrides()
	{
		return argumentTypeOverrides;
	}
}
