package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * An interceptor that names a class it delegates to.
 */
public interface DelegatingInterceptor {

	/**
	 * Returns the class this interceptor delegates to.
	 */
	public Class getDelegator();
}
