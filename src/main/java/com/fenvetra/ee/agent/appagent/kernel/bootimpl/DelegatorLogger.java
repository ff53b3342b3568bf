package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IAgentBootLogger;
import com.fenvetra.ee.agent.appagent.utils.StackOperations;

/**
 * Boot logger that writes warnings to standard output.
 */
class DelegatorLogger implements IAgentBootLogger {

	final BaseMethodInterceptorDelegatorImpl delegator;

	private DelegatorLogger(BaseMethodInterceptorDelegatorImpl delegator) {
		this.delegator = delegator;
	}

	public void warn(String message, Throwable t) {
		System.out.println(message);
		if (t != null) {
			StackOperations.printStackTrace(t);
		}
	}

	public void warn(String message) {
		System.out.println(message);
	}
}
