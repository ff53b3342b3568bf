/*
 * Keeps the registered IInterceptorClassRegistry in a volatile static and forwards class binding,
 * class name lookup and description lookup to it. setRegisteredImplementation must run first:
 * bindClass and both lookups dereference the field directly, so calling them before then throws
 * NullPointerException.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Boot-path holder of the interceptor class registry the kernel registers. */
public final class InterceptorClassRegistryBoot {
    private static volatile IInterceptorClassRegistry registry;

    private InterceptorClassRegistryBoot() {
    }

    public static void setRegisteredImplementation(IInterceptorClassRegistry impl) {
        registry = impl;
    }

    public static IInterceptorClassRegistry getRegisteredImplementation() {
        return registry;
    }

    public static void bindClass(String interceptorName, Class<? extends AMethodInterceptor> clazz) {
        registry.bindClass(interceptorName, clazz);
    }

    public static String getInterceptorClassName(String interceptorName) {
        return registry.getInterceptorClassName(interceptorName);
    }

    public static String getInterceptorDescription(Class<? extends AMethodInterceptor> clazz) {
        return registry.getInterceptorDescription(clazz);
    }
}
