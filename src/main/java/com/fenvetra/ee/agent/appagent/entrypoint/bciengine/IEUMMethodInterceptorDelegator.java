/*
 * Interface for the delegator that injects monitoring script into responses. Each header and
 * footer call has an overload with a contentEncoding byte array, and register takes an Injector
 * from EUMMethodInterceptorDelegatorBoot and returns an object.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Injects end-user-monitoring JavaScript into responses through the registered injectors. */
public interface IEUMMethodInterceptorDelegator {
    void safeParseAndInjectHeaderJS(Object obj, String contentType, Object in, int id);

    void safeParseAndInjectFooterJS(Object obj, String contentType, Object in, int id);

    void safeParseAndInjectHeaderJS(Object obj, byte[] contentEncoding, String contentType, Object in, int id);

    void safeParseAndInjectFooterJS(Object obj, byte[] contentEncoding, String contentType, Object in, int id);

    Object register(EUMMethodInterceptorDelegatorBoot.Injector injector);
}
