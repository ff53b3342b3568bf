package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Interceptor name to class, with each class's name, description and priority. */
public interface IInterceptorClassRegistry {
    void bindClass(String interceptorName, Class<? extends AMethodInterceptor> clazz);

    String getInterceptorName(Class<? extends AMethodInterceptor> clazz);

    String getInterceptorDescription(Class<? extends AMethodInterceptor> clazz);

    int getInterceptorPriority(Class<? extends AMethodInterceptor> clazz);

    String getInterceptorClassName(String interceptorName);
}
