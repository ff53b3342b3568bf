/*
 * Hotspot begin and end dispatch by hotspot and caller id; OnHotspotBeginExt returns an int, and
 * bindInterceptor sets an IHotspotInterceptor on the delegator.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

public interface IHotspotInterceptorDelegator extends IBaseMethodInterceptorDelegator {
    void OnHotspotBegin(int hsId, int callerId, String className, String methodName);

    int OnHotspotBeginExt(int hsId, int callerId, String className, String methodName);

    void OnHotspotEnd(int hsId, int callerId, String className, String methodName);

    void bindInterceptor(IHotspotInterceptor hotspotInstance);
}
