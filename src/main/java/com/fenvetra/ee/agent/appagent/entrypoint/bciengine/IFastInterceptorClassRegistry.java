package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Fast interceptor instances by their id (the fmiId that instrumented code passes). */
public interface IFastInterceptorClassRegistry {
    boolean shouldNotDispatchFMID(int fmiId);

    IFastMethodInterceptor getFastInterceptorInstance(int fmiId);

    String getInterceptorName(Class<?> clazz);

    int bindFastInterceptorInstance(IFastMethodInterceptor interceptor);

    Class<?> getFastClass(String className);
}
