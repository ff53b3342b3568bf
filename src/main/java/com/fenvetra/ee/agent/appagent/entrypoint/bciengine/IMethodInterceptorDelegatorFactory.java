/*
 * Builds a delegator from interceptor names and transformation ids; the boot holder passes one of
 * each.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

public interface IMethodInterceptorDelegatorFactory {
    IMethodInterceptorDelegator createMethodDelegatorInterceptor(String[] methodInterceptorNames, int[] transformationIds);
}
