package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

/**
 * Resets the owner's counter to zero and notifies its listener, if any.
 */
class ResetTask
implements ManagedResource
{
	public void run()
	{
		ResettableCounter.counter(this.owner).set(0);
		if (ResettableCounter.listener(this.owner) != null)
			ResettableCounter.listener(this.owner).onReset();
	}
	
	final ResettableCounter owner;
	
	private ResetTask(ResettableCounter owner) {
		this.owner = owner;
	}

	ResetTask(ResettableCounter owner, ResetTaskAccess access) {
		this(owner);
	}
}
