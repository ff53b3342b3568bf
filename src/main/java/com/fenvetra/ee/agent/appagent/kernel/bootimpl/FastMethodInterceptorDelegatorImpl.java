/*
 * Dispatches begin and end events from instrumented methods to the fast interceptor registered
 * under an fmiId, without letting interceptor failures reach the instrumented code. A begin call
 * checks the disabled flags, the registry's dispatch filter and a per-thread reentrancy guard
 * before it calls the interceptor. The interceptor is called either through
 * AccessController.doPrivileged, using one reused MethodCallAction per thread, or directly with
 * optional timing by the shared CallTimingRecorder. The end path passes the begin result back to
 * the interceptor, and the disabled sentinel returned by begin makes end skip.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BreakTracker;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IFastMethodInterceptorDelegator;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.security.AccessController;

/**
 * IFastMethodInterceptorDelegator implementation
 * */
public class FastMethodInterceptorDelegatorImpl extends BaseMethodInterceptorDelegatorImpl implements IFastMethodInterceptorDelegator {

    /**
     * A private object compared only by identity, so the end path can tell that begin returned
     * early because the agent was disabled.
     */
    private Object disabledSentinel = new Object();

    final public int getTransformationId() {
        // Reports the method id this thread is dispatching right now, as stored by the guard while
        // an interceptor runs.
        return reentrancyGuard.get().getValue();
    }

    @Override
    final public void setAgentDisabled(boolean disabled)
    {
        // Read by both begin paths and by the sentinel check on the end path, so a change applies
        // to the next instrumented call.
        this.agentDisabled = disabled;
    }

    /**
     * Per-thread reentrancy guard. It holds the id of the method being dispatched, so that calls made
     * while an interceptor runs on the same thread are not dispatched again.
     * */
    private ThreadLocal<Counter> reentrancyGuard = new CounterLocal();

    /**
     * Fixed once at class initialisation; when it is true, the BreakTracker array is consulted to
     * suppress individual method ids.
     */
    private static final boolean reTransformUnsupported = !AgentEntryPoint.reTransformSupported;
    /**
     * Paired with a null instance in safeOnMethodEnd to drop end events for that method name.
     */
    private static final String ignoredMethodName = "".intern();

    /**
     * Entry point called from instrumented code when a method begins.
     *
     * @return the disabled sentinel when the agent is disabled, null when the call is not dispatched
     * or is reentrant, otherwise the result of the interceptor
     */
    final public Object safeOnMethodBegin (int fmiId, int methodId, Object instance, String className, String methodName, Object[] params){


        try{

            // Returning the sentinel rather than null lets safeOnMethodEnd recognise this call by
            // reference and skip it.
            if (this.agentDisabled || this.disabled)
                return disabledSentinel;

            if (interceptorRegistry.shouldNotDispatchFMID(fmiId)) {
                return null;
            }
            Counter c = null;
            // Only ids ordered after the marker take the reentrancy guard, so ids at or before it
            // are dispatched even when nested inside another interceptor on this thread.
            if (fmiId > FastInterceptorClassRegistry.Id.IgnoreReentrantCheckOnBeginMarker.ordinal()) {

                c = reentrancyGuard.get();

                // A non-zero value means an interceptor is already running on this thread, so
                // nested instrumented calls it makes return null and are not dispatched.
                if (c.isNonZero()) {
                    return null;
                }

                // The guard is set before dispatch and cleared in the finally block, so a throwing
                // interceptor cannot leave the thread blocked.
                c.setValue(methodId);
            }



            try{
                return safeOnMethodBeginNoReentrantCheck(fmiId, methodId, instance, className, methodName, params);
            } finally {
                if(c != null)
                    c.reset();

            }
        } catch(Throwable ignored) {
            // Any failure, including in the guard or registry, is reported to the caller as null,
            // the same value as "not dispatched".
            return null;
        }
    }

    final public Object safeOnMethodBeginNoReentrantCheck (int fmiId, int methodId, Object instance, String className, String methodName, Object[] params){

        Object res = null;


        try{

        IFastMethodInterceptor fastInterceptorInstance = interceptorRegistry.getFastInterceptorInstance(fmiId);

        if (fastInterceptorInstance == null){
            // The warning is logged and execution continues; any exception raised later on this
            // path ends in the outer catch and returns null.
            safeWarn(warnMessages[3] + fmiId + warnMessages[4] + className + "" + methodName, null);
        }

        try{
        if (reTransformUnsupported) {
            // Ids from 1 to 4999 index the breaker flags; for example, methodId 42 with
            // BREAKER_ARRAY[42] true skips the interceptor, while 0 or 6000 never consult the
            // array. Any error during the lookup is swallowed and dispatch goes on.
            if (methodId > 0 && methodId < 5000 && BreakTracker.BREAKER_ARRAY[methodId]) {
                return null;
            }
        }}catch(Throwable ignored){}

                    try{
                        if (InterceptorStats.debugEnabled) InterceptorStats.beginMethod(methodId);

                        if (usePrivilegedAction)
                        {
                          res = FastMethodInterceptorDelegatorImpl.runMethodBeginPrivileged(fastInterceptorInstance, fmiId, methodId, instance, className, methodName, params);
                          // With slowPathMode 0 the privileged result is final; otherwise control
                          // falls through, the interceptor is also invoked directly below, and res
                          // is replaced by that call's result.
                          if (AgentRuntimeFlags.slowPathMode == 0)
                            return res;
                        }

                       long startTime = 0L;
                       long startCpuTime = 0L;
                       CallTimingRecorder c = BaseMethodInterceptorDelegatorImpl.owner;
                       // A start time of 0 means "not sampled", so recordFastCall runs only when
                       // the recorder exists, sampled this interceptor and returned a non-zero
                       // start time.
                       if ((c != null) && (c.isSampled(fmiId, fastInterceptorInstance))) {
                          startTime = c.getStartTime();
                          startCpuTime = c.getStartCpuTime();
                       }
                       res = fastInterceptorInstance.onMethodBegin(instance, className, methodName, params, methodId);
                       if (startTime != 0L) {
                          c.recordFastCall(startTime, startCpuTime, fmiId, fastInterceptorInstance, CallType.METHOD_BEGIN);
                       }
                    }
                   catch (Throwable mfe)
                    {
                        // An interceptor exception becomes a null begin result, and the exception
                        // itself goes to safeWarn.
                        res = null;
                        safeWarn(warnMessages[5] + fastInterceptorInstance.getClass().getName() + warnMessages[1] + mfe.getMessage(), mfe);
                    }
            finally {
            // Runs whatever happened above, including the early returns, so every beginMethod has
            // a matching endMethod while debugging is enabled.
            if (InterceptorStats.debugEnabled) InterceptorStats.endMethod(methodId);
            }
        } catch (Throwable ignored){
            return null;
        }
        return res;
    }

    final public void safeOnMethodEnd (int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object onMethodBeginResponse, Throwable thrownException, Object returnValue){

        try {

            // A null methodName throws here and the outer catch swallows it, so such an end event
            // is dropped.
            if (instance == null && methodName.equals(ignoredMethodName))
                return;

            // Identity comparison with the object returned by safeOnMethodBegin when the agent was
            // disabled.
            if (onMethodBeginResponse == this.disabledSentinel)
                return;


            // Unlike the begin path, the end path applies the guard to every fmiId, with no marker
            // exemption.
            Counter c = reentrancyGuard.get();
            // same reentrancy check as in safeOnMethodBegin
            if (c.isNonZero()) return;
            c.setValue(methodId);

            try {
                safeOnMethodEndNoReentrantCheck(fmiId, methodId, instance, className, methodName, params, onMethodBeginResponse, thrownException, returnValue);
            }
            finally {
                c.reset();
            }

        }catch(Throwable ignored) {
        }

    }

    final public void safeOnMethodEndNoReentrantCheck (int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object onMethodBeginResponse, Throwable thrownException, Object returnValue){
        try{

        IFastMethodInterceptor fastInterceptorInstance = interceptorRegistry.getFastInterceptorInstance(fmiId);

        if (fastInterceptorInstance == null){
            safeWarn(warnMessages[3] + fmiId + warnMessages[2], null);
            // Unlike the begin path, a missing interceptor stops the end path immediately.
            return;
        }


        try{
        if (reTransformUnsupported) {
            // Same breaker check as on the begin path, skipping the end event for flagged ids 1 to
            // 4999.
            if (methodId > 0 && methodId < 5000 && BreakTracker.BREAKER_ARRAY[methodId]) {
                return;
            }
        }}catch(Throwable ignored){}


        try {
                    if (InterceptorStats.debugEnabled) InterceptorStats.beginSafeMethod(methodId);


                            if (usePrivilegedAction)
                            {
                              FastMethodInterceptorDelegatorImpl.runMethodEndPrivileged(fastInterceptorInstance, fmiId, methodId, instance, className, methodName, params, onMethodBeginResponse, returnValue, thrownException);
                              // As on the begin path, a non-zero slowPathMode makes the
                              // interceptor run a second time directly after the privileged call.
                              if (AgentRuntimeFlags.slowPathMode == 0)
                                    {
                                        return;
                                    }
                            }




                            long startTime = 0L;
                            long startCpuTime = 0L;
                            CallTimingRecorder c = BaseMethodInterceptorDelegatorImpl.owner;
                            if ((c != null) && (c.isSampled(fmiId, fastInterceptorInstance))) {
                                startTime = c.getStartTime();
                                startCpuTime = c.getStartCpuTime();
                            }
                            // Receives the begin result unchanged, so an interceptor can carry
                            // state from its onMethodBegin to this call.
                            fastInterceptorInstance.onMethodEnd(onMethodBeginResponse, instance, className, methodName, params, thrownException, returnValue, methodId);
                            if (startTime != 0L) {
                                c.recordFastCall(startTime, startCpuTime, fmiId, fastInterceptorInstance, CallType.METHOD_END);
                            }

                  }
                    catch (Throwable m) {
                            // Exceptions from onMethodEnd are logged and never rethrown into the
                            // instrumented method.
                            safeWarn(warnMessages[0] + fastInterceptorInstance.getClass().getName() + warnMessages[1] + m.getMessage(), m);
                    }
            finally {
                            if (InterceptorStats.debugEnabled) InterceptorStats.endSafeMethod(methodId);
            }
        }catch (Throwable ignored){


        }
    return;


    }


    private static final String[] warnMessages = new String[]{"".intern(),
                                                              "".intern(),
                                                              "".intern(),
                                                              "".intern(),
                                                              "".intern(),
                                                              "".intern(),
                                                             };

    /**
     * Tags passed to the recorder to say which phase a timed call belongs to; the hotspot
     * delegator uses them too.
     */
    enum CallType { METHOD_BEGIN, METHOD_END, SAFE_ON_METHOD_BEGIN, SAFE_ON_METHOD_END }

    /**
     * Holds one MethodCallAction per thread, created on first use and reconfigured by setup before
     * each privileged call.
     */
    static ThreadLocal<MethodCallAction> pendingActions = new ThreadLocal<>();

    /**
     * Resolved once per delegator instance, when the instance is constructed.
     */
    private final IFastInterceptorClassRegistry interceptorRegistry = FastInterceptorClassRegistryBoot.getRegisteredImplementation();

    static void runMethodEndPrivileged(IFastMethodInterceptor fastInterceptorInstance, int fmiId, int methodId, Object instance, String className, String methodName, Object[] params, Object onMethodBeginResponse, Object returnValue, Throwable thrownException)
    {
      MethodCallAction action = pendingActions.get();
      if (action == null) {
        action = new MethodCallAction();
        pendingActions.set(action);
      }
      // setup overwrites the thread's action fields, and doPrivileged then runs that action
      // synchronously on this thread.
      action.setup(fastInterceptorInstance, fmiId, methodId, instance, className, methodName, params, onMethodBeginResponse, returnValue, thrownException);

      // The value returned by the action is discarded on the end path.
      AccessController.doPrivileged(action);
      }

    static Object runMethodBeginPrivileged(IFastMethodInterceptor fastInterceptorInstance, int fmiId, int methodId, Object instance, String className, String methodName, Object[] params)
    {
      MethodCallAction action = pendingActions.get();
      if (action == null) {
        action = new MethodCallAction();
        pendingActions.set(action);
      }

      action.setup(fastInterceptorInstance, fmiId, methodId, instance, className, methodName, params);
      // Returns the action's result to safeOnMethodBeginNoReentrantCheck as the begin result.
      return AccessController.doPrivileged(action);
      }

}
