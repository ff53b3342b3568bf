/*
 * Turns environment-based callbacks into the fast signatures, taking the object, class name,
 * method name and return value from the environment and adding this interceptor's transformation
 * id.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;

/** An interceptor the fast delegator calls directly; calls through an execution environment are handed on. */
public abstract class AFastMethodInterceptor extends AMethodInterceptor implements IFastMethodInterceptor {
    public void onMethodBegin(MethodExecutionEnvironment env) {
        // Parameters are not forwarded; null is passed in their place.
        onMethodBegin(env.getInvokedObject(), env.getClassName(), env.getMethodName(), null, getTransformationId());
    }

    public void onMethodEnd(MethodExecutionEnvironment env) {
        // Three arguments are passed as null; only the target, names, return value and id come
        // from the environment.
        onMethodEnd(null, env.getInvokedObject(), env.getClassName(), env.getMethodName(), null, null, env.getReturnValue(), getTransformationId());
    }

    /**
     * Priority 0 and no inline interceptor are the defaults.
     */
    public int getPriority() {
        return 0;
    }

    public boolean usesInlineInterceptor() {
        return false;
    }
}
