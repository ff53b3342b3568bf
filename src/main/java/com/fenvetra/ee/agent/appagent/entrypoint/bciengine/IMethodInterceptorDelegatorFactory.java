package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

public interface IMethodInterceptorDelegatorFactory {
    IMethodInterceptorDelegator createMethodDelegatorInterceptor(String[] methodInterceptorName, int[] iTransformationId);
}
