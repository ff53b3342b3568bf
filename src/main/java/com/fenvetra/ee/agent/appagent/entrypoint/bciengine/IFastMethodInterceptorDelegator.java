package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Dispatches an instrumented method's begin and end to a fast interceptor, chosen by its id. */
public interface IFastMethodInterceptorDelegator extends IBaseMethodInterceptorDelegator {
    int getTransformationId();

    Object safeOnMethodBegin(int fmiId, int methodId, Object instance, String methodSignature, String methodName, Object[] parameterTypes);

    Object safeOnMethodBeginNoReentrantCheck(int fmiId, int methodId, Object instance, String methodSignature, String methodName, Object[] parameterTypes);

    void safeOnMethodEnd(int fmiId, int methodId, Object instance, String methodSignature, String methodName, Object[] parameterTypes, Object onMethodBeginResponse, Throwable thrownException, Object returnValue);

    void safeOnMethodEndNoReentrantCheck(int fmiId, int methodId, Object instance, String methodSignature, String methodName, Object[] parameterTypes, Object onMethodBeginResponse, Throwable thrownException, Object returnValue);
}
