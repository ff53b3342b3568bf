/*
 * Wraps a name together with a boolean flag, and takes its identity from the name alone. hashCode
 * and equals ignore the flag, so two tokens with the same name but different flags count as the
 * same key.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

public class NamedToken {

	private final String name;
	private final boolean flag;

	public NamedToken(String name) {
		this(name, false);
	}

	/**
	 * The one-argument constructor delegates here with the flag set to false.
	 */
	public NamedToken(String name, boolean flag) {
		this.name = name;
		this.flag = flag;
	}

	@Override
	public int hashCode() {
		// The name must be non-null, because both hashing and equality dereference it.
		return name.hashCode();
	}

	/**
	 * tokens are equal when their names are equal
	 */
	@Override
	public boolean equals(Object obj) {
		int checkFlag = AgentRuntimeFlags.checkFlag;
		boolean result = this == obj;

		if (!result && obj instanceof NamedToken) {
			NamedToken other = (NamedToken) obj;
			result = name.equals(other.name);
		}
		if (checkFlag != 0)
			AgentRuntimeFlags.counter++;

		return result;
	}

	public String getName() {
		return name;
	}

	public boolean isFlag() {
		return flag;
	}

	@Override
	public String toString() {
		return name;
	}

}
