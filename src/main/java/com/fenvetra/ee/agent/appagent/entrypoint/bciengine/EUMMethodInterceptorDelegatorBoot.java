/*
 * Holds the registered IEUMMethodInterceptorDelegator in a volatile static, so boot-path code in
 * any class loader can fetch it. getRegisteredImplementation returns null until
 * setRegisteredImplementation runs, and the nested Injector is the callback type that the
 * delegator's register method accepts.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Boot-path holder of the end-user-monitoring delegator. */
public final class EUMMethodInterceptorDelegatorBoot {
    private static volatile IEUMMethodInterceptorDelegator delegator;

    private EUMMethodInterceptorDelegatorBoot() {
    }

    public static void setRegisteredImplementation(IEUMMethodInterceptorDelegator impl) {
        delegator = impl;
    }

    public static IEUMMethodInterceptorDelegator getRegisteredImplementation() {
        return delegator;
    }

    /** Injects the monitoring script into a response. */
    public interface Injector {
        void injectHeader(Object obj, byte[] contentEncoding, String contentType, Object in);

        void injectFooter(Object obj, byte[] contentEncoding, String contentType, Object in);
    }
}
