package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** An interceptor whose calls are inlined into the instrumented method. */
public interface IInlineInterceptor {
    void methodStart(Object thisObject, String className, String methodName, Object[] params, int callStack, Object instance);

    void methodEnd(Object thisObject, String className, String methodName, Object[] params, Throwable exception, Object retValue, int callStack, Object instance);
}
