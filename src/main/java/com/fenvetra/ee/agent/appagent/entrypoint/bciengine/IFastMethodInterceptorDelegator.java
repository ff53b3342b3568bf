/*
 * Adds begin and end dispatch by fmiId to the base delegator; the Object a begin call returns is
 * passed back to the matching end call as onMethodBeginResponse. Each call has a NoReentrantCheck
 * variant beside the checked one, and BaseMethodInterceptorDelegatorBoot uses only the checked
 * pair.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Dispatches an instrumented method's begin and end to a fast interceptor, chosen by its id. */
public interface IFastMethodInterceptorDelegator extends IBaseMethodInterceptorDelegator {
    int getTransformationId();

    Object safeOnMethodBegin(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params);

    Object safeOnMethodBeginNoReentrantCheck(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params);

    void safeOnMethodEnd(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object onMethodBeginResponse, Throwable thrownException, Object returnValue);

    void safeOnMethodEndNoReentrantCheck(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object onMethodBeginResponse, Throwable thrownException, Object returnValue);
}
