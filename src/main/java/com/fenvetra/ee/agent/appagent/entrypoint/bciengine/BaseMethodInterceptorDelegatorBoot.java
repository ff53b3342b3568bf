package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Boot-path holder of the delegators the kernel registers; switches and reports go to all of them. */
public final class BaseMethodInterceptorDelegatorBoot {
    private static final CopyOnWriteArrayList<IBaseMethodInterceptorDelegator> delegators = new CopyOnWriteArrayList<>();
    private static final ConcurrentHashMap<String, IMethodInterceptorDelegator> methodDelegators = new ConcurrentHashMap<>();
    private static volatile IMethodInterceptorDelegatorFactory factory;

    private BaseMethodInterceptorDelegatorBoot() {
    }

    public static void register(IBaseMethodInterceptorDelegator delegator) {
        delegators.addIfAbsent(delegator);
    }

    public static void setFactory(IMethodInterceptorDelegatorFactory delegatorFactory) {
        factory = delegatorFactory;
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

    /** Called by instrumented code at method entry for an interceptor that is not a fast one; returns its environment. */
    public static Object onMethodBegin(String interceptorName, int transformationId, Object instance, String className, String methodName, Object[] params) {
        IMethodInterceptorDelegator d = methodDelegator(interceptorName, transformationId);
        if (d == null) return null;
        MethodExecutionEnvironment env = new MethodExecutionEnvironment(instance, className, methodName, params);
        d.safeOnMethodBegin(env);
        return env;
    }

    /** Called by instrumented code at each method exit, with the environment onMethodBegin returned. */
    public static void onMethodEnd(String interceptorName, int transformationId, Object state, Throwable thrown, Object returnValue) {
        IMethodInterceptorDelegator d = methodDelegator(interceptorName, transformationId);
        if (d == null || !(state instanceof MethodExecutionEnvironment)) return;
        MethodExecutionEnvironment env = (MethodExecutionEnvironment) state;
        if (thrown != null) {
            d.safeOnMethodEndException(env);
        } else {
            env.setReturnValue(returnValue);
            d.safeOnMethodEndNormal(env);
        }
    }

    // one delegator per interceptor and transformation id, made by the kernel's factory
    private static IMethodInterceptorDelegator methodDelegator(String interceptorName, int transformationId) {
        IMethodInterceptorDelegatorFactory f = factory;
        if (f == null) return null;
        String key = interceptorName + '#' + transformationId;
        IMethodInterceptorDelegator d = methodDelegators.get(key);
        if (d == null) {
            d = f.createMethodDelegatorInterceptor(new String[] {interceptorName}, new int[] {transformationId});
            IMethodInterceptorDelegator old = methodDelegators.putIfAbsent(key, d);
            if (old != null) d = old;
        }
        return d;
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
