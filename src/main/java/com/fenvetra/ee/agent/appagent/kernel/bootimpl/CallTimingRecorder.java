/*
 * Declares the timing hook the delegators consult around interceptor calls. isSampled decides
 * whether a call is timed, getStartTime and getStartCpuTime capture the starting clocks, and the
 * record methods receive those starts after the call. InvocationAction treats a start time of zero
 * as not sampled, so a sampled call whose start time is zero is never recorded.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastMethodInterceptorDelegatorImpl.CallType;

/** Records how long sampled interceptor calls take; claimed by BaseMethodInterceptorDelegatorImpl.claimOwner. */
public interface CallTimingRecorder {
    boolean isActive();

    boolean isSampled(int fmiId, IFastMethodInterceptor interceptor);

    boolean isSampled(MethodExecutionEnvironment execEnv, AMethodInterceptor interceptor);

    long getStartTime();

    long getStartCpuTime();

    void recordFastCall(long startTime, long startCpuTime, int fmiId, IFastMethodInterceptor interceptor, CallType type);

    void recordCall(long startTime, long startCpuTime, MethodExecutionEnvironment execEnv, AMethodInterceptor interceptor, CallType type);

    void recordFastEnd(long startTime, long startCpuTime, CallType type);
}
