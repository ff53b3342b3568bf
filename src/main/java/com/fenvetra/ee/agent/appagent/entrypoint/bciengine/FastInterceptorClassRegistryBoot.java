/*
 * Keeps the registered IFastInterceptorClassRegistry in a volatile static and forwards instance
 * lookup, binding and fast class lookup to it. setRegisteredImplementation must run first: the
 * forwarding methods dereference the field directly, so calling them before that throws
 * NullPointerException.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Boot-path holder of the fast interceptor registry the kernel registers. */
public final class FastInterceptorClassRegistryBoot {
    private static volatile IFastInterceptorClassRegistry registry;

    private FastInterceptorClassRegistryBoot() {
    }

    public static void setRegisteredImplementation(IFastInterceptorClassRegistry impl) {
        registry = impl;
    }

    public static IFastInterceptorClassRegistry getRegisteredImplementation() {
        return registry;
    }

    public static IFastMethodInterceptor getFastInterceptorInstance(int fmiId) {
        return registry.getFastInterceptorInstance(fmiId);
    }

    public static int bindFastInterceptorInstance(IFastMethodInterceptor interceptor) {
        return registry.bindFastInterceptorInstance(interceptor);
    }

    public static Class<?> getFastClass(String className) {
        return registry.getFastClass(className);
    }
}
