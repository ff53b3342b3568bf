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

    public static void safeError(Throwable t) {
        if (!delegators.isEmpty()) delegators.get(0).safeError(t);
    }
}
