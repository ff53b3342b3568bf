/*
 * Carries one slow-path interceptor call into a PrivilegedAction. setup stores the call type,
 * interceptor, execution environment and delegator; run dispatches on the type, calling the
 * interceptor directly for METHOD_BEGIN and METHOD_END or handing the SAFE_* types back to the
 * delegator. The fields are mutable so one instance can be reused, and clear drops the references
 * afterwards.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl.CallType;
import java.security.PrivilegedAction;

/** Runs one slow-path interceptor call inside doPrivileged (the counterpart of MethodCallAction). */
final class InvocationAction implements PrivilegedAction<Object> {
    private CallType callType;
    private AMethodInterceptor interceptor;
    private MethodExecutionEnvironment execEnv;
    private MethodInterceptorDelegatorImpl delegator;

    void setup(CallType callType, AMethodInterceptor interceptor, MethodExecutionEnvironment execEnv, MethodInterceptorDelegatorImpl delegator) {
        this.callType = callType;
        this.interceptor = interceptor;
        this.execEnv = execEnv;
        this.delegator = delegator;
    }

    void clear() {
        setup(null, null, null, null);
    }

    public Object run() {
        // read the call first: the SAFE_* calls come back here (reportCall) and set up this same action again
        CallType type = callType;
        AMethodInterceptor target = interceptor;
        MethodExecutionEnvironment env = execEnv;
        MethodInterceptorDelegatorImpl owner = delegator;
        long startTime = 0;
        long startCpuTime = 0;
        // Read once from the static owner, so the recorder that sampled this call is the same one
        // that records it.
        CallTimingRecorder recorder = BaseMethodInterceptorDelegatorImpl.owner;
        // Only the direct METHOD_BEGIN and METHOD_END calls are timed here; SAFE_* calls are not.
        if ((type == CallType.METHOD_BEGIN || type == CallType.METHOD_END) && recorder != null && recorder.isSampled(env, target)) {
            startTime = recorder.getStartTime();
            startCpuTime = recorder.getStartCpuTime();
        }
        switch (type) {
        case METHOD_BEGIN:
            target.onMethodBegin(env);
            break;
        case METHOD_END:
            target.onMethodEnd(env);
            break;
        case SAFE_ON_METHOD_BEGIN:
            owner.invokeOnMethodBegin(env, target);
            break;
        case SAFE_ON_METHOD_END:
            owner.invokeOnMethodEnd(env, target);
            break;
        }
        // A zero start time means the call was not sampled, so nothing is recorded.
        if (startTime != 0) {
            recorder.recordCall(startTime, startCpuTime, env, target, type);
        }
        return null;
    }
}
