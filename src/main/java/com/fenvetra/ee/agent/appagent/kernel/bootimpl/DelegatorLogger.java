package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.SysOutAgentBootLogger;

/**
 * Boot logger that writes warnings to standard output.
 */
class DelegatorLogger extends SysOutAgentBootLogger {

	final BaseMethodInterceptorDelegatorImpl delegator;

	DelegatorLogger(BaseMethodInterceptorDelegatorImpl delegator) {
		this.delegator = delegator;
	}
}
