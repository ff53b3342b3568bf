package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import java.util.concurrent.CopyOnWriteArrayList;

/** Boot-path holder of the delegators the kernel registers; switches and reports go to all of them. */
public final class BaseMethodInterceptorDelegatorBoot {
    private static final CopyOnWriteArrayList<IBaseMethodInterceptorDelegator> delegators = new CopyOnWriteArrayList<>();

    private BaseMethodInterceptorDelegatorBoot() {
    }

    public static void register(IBaseMethodInterceptorDelegator delegator) {
        delegators.addIfAbsent(delegator);
    }

    public static void enable() {
        for (IBaseMethodInterceptorDelegator d : delegators) d.enable();
    }

    public static void disable() {
        for (IBaseMethodInterceptorDelegator d : delegators) d.disable();
    }

    public static void setUsePrivilegedAction(boolean on) {
        for (IBaseMethodInterceptorDelegator d : delegators) d.setUsePrivilegedAction(on);
    }

    /** Called by instrumented code at method entry: the registered fast delegator dispatches to interceptor fmiId. */
    public static Object safeOnMethodBegin(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params) {
        IFastMethodInterceptorDelegator fast = fastDelegator();
        return fast == null ? null : fast.safeOnMethodBegin(fmiId, methodId, instance, className, methodName, params);
    }

    /** Called by instrumented code at each method exit, with what safeOnMethodBegin returned. */
    public static void safeOnMethodEnd(int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object state, Throwable thrown, Object returnValue) {
        IFastMethodInterceptorDelegator fast = fastDelegator();
        if (fast != null) fast.safeOnMethodEnd(fmiId, methodId, instance, className, methodName, params, state, thrown, returnValue);
    }

    private static IFastMethodInterceptorDelegator fastDelegator() {
        for (IBaseMethodInterceptorDelegator d : delegators) {
            if (d instanceof IFastMethodInterceptorDelegator) return (IFastMethodInterceptorDelegator) d;
        }
        return null;
    }

    public static void safeError(Throwable t) {
        if (!delegators.isEmpty()) delegators.get(0).safeError(t);
    }
}
