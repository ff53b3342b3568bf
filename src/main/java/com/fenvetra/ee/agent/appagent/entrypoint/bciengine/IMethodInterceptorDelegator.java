package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Dispatches an instrumented method's begin and end to its interceptors. */
public interface IMethodInterceptorDelegator extends IBaseMethodInterceptorDelegator {
    int getTransformationId();

    void safeOnMethodBegin(MethodExecutionEnvironment execEnv);

    void safeOnMethodEndNormal(MethodExecutionEnvironment execEnv);

    void safeOnMethodEndException(MethodExecutionEnvironment execEnv);
}
