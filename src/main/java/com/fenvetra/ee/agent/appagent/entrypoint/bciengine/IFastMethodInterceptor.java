package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** An interceptor the fast delegator calls with the call's parts; what begin returns is handed to end. */
public interface IFastMethodInterceptor {
    int getInterceptorId();

    Object onMethodBegin(Object target, String className, String methodName, Object[] params, int id);

    void onMethodEnd(Object beginResult, Object target, String className, String methodName, Object[] params, Throwable thrown, Object returnValue, int id);
}
