/*
 * Builds a MethodInterceptorDelegatorImpl by passing the interceptor names and transformation ids
 * straight to its constructor.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IMethodInterceptorDelegator;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IMethodInterceptorDelegatorFactory;

public class MethodInterceptorDelegatorFactoryImpl implements IMethodInterceptorDelegatorFactory {
	/**
	 * Entries are paired by index; one name selects the single-interceptor path.
	 */
	public final IMethodInterceptorDelegator createMethodDelegatorInterceptor(String[] methodInterceptorNames, int[] transformationIds) {
		return new MethodInterceptorDelegatorImpl(methodInterceptorNames, transformationIds);
	}
}
