/*
 * Forwards hotspot begin and end events from instrumented code to the bound IHotspotInterceptor,
 * together with the calling thread's BootHotspotData. Each call first finds that data by indexing
 * the static hotspots array with the thread id when the id fits, and otherwise, or whenever
 * slowPathMode is non-zero, uses the thread-local. Calls are skipped when the data is missing, has
 * btId -1, is corrupted, is locked or is at maxDepth. The shared CallTimingRecorder times each
 * forwarded call, and failures go only to safeWarn.
 */
package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IHotspotInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IHotspotInterceptorDelegator;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

/**
 * IHotspotInterceptorDelegator implementation
 * */
public class HotspotInterceptorDelegatorImpl extends BaseMethodInterceptorDelegatorImpl implements IHotspotInterceptorDelegator
{
 final public void OnHotspotEnd(int hsId, int callerId, String className, String methodName)
    {
        try{
        long tid = Thread.currentThread().getId();
             BootHotspotData hotspotData;
             // For example, thread id 7 with an array of length 100 uses hotspots[7], and thread
             // id 150 uses the thread-local; the int cast is reached only after the length check.
             if (tid < BootHotspotData.hotspots.length){
                 //fast path
                 hotspotData = BootHotspotData.hotspots[(int)tid];
                 if (AgentRuntimeFlags.slowPathMode != 0)
                      hotspotData = (BootHotspotData)BootHotspotData.hotspotThreadLocal.get();
             } else
                 //slow path
             hotspotData = BootHotspotData.hotspotThreadLocal.get();


         // Any one of these states stops the event before it reaches the interceptor, so stacks at
         // maxDepth or marked corrupted are left unchanged.
         if(hotspotData == null || hotspotData.btId == -1L || hotspotData.corrupted || hotspotData.hotspotStackLocked || hotspotData.stackPtr >= BootHotspotData.maxDepth)
            return;

        long startTime = 0L;
        long startCpuTime = 0L;
        CallTimingRecorder c = BaseMethodInterceptorDelegatorImpl.owner;
        // Times the call only when the recorder is active; a start time of 0 suppresses
        // recordFastEnd in the finally block.
        if ((c != null) && (c.isActive())) {
          startTime = c.getStartTime();
          startCpuTime = c.getStartCpuTime();
        }
        try{
            interceptor.methodEnd(hsId, callerId, hotspotData);
            // Once an end brings stackPtr to 0, the stack stays locked, because the flag is only
            // ever ORed, and every later begin or end event for this data returns early at the
            // guard.
            hotspotData.hotspotStackLocked = hotspotData.hotspotStackLocked || hotspotData.stackPtr == 0;
        } finally {
        if (startTime != 0L) {
                  // Being in finally, the timing is recorded even when methodEnd throws.
                  c.recordFastEnd(startTime, startCpuTime, FastMethodInterceptorDelegatorImpl.CallType.METHOD_END);
                }
            }
        }
        catch (Throwable re)
        {

            safeWarn(warnMessages[1] + re.toString() + warnMessages[0], re);

        }

    }




    /**
     * Does nothing; begin events are handled by OnHotspotBeginExt, which returns a value.
     */
    public void OnHotspotBegin(int hsId, int callerId, String className, String methodName)
    {
    }

    final public int OnHotspotBeginExt(int hsId, int callerId, String className, String methodName)
    {

        try{

        long tid = Thread.currentThread().getId();

        BootHotspotData hotspotData;
        if (tid < BootHotspotData.hotspots.length){
            //fast path
            hotspotData = BootHotspotData.hotspots[(int)tid];
            if (AgentRuntimeFlags.slowPathMode != 0)
                 hotspotData = (BootHotspotData)BootHotspotData.hotspotThreadLocal.get();
        } else
            //slow path
        hotspotData = BootHotspotData.hotspotThreadLocal.get();

        if(hotspotData == null || hotspotData.btId == -1L || hotspotData.corrupted || hotspotData.hotspotStackLocked || hotspotData.stackPtr >= BootHotspotData.maxDepth){
            // 0 is also what callers receive after an exception, so it stands for "not tracked".
            return 0;
        }

        long startTime = 0L;
        long startCpuTime = 0L;
        CallTimingRecorder c = BaseMethodInterceptorDelegatorImpl.owner;
        if ((c != null) && (c.isActive())) {
          startTime = c.getStartTime();
          startCpuTime = c.getStartCpuTime();
        }

        try{

            // The interceptor's int result is passed through unchanged to the instrumented code.
            return interceptor.methodStart(hsId, callerId, hotspotData);


        } finally{
                if (startTime != 0L) {
                    c.recordFastEnd(startTime, startCpuTime, FastMethodInterceptorDelegatorImpl.CallType.METHOD_BEGIN);
                 }
             }}
        catch(Throwable t){
            safeWarn(warnMessages[1] + t.toString() + warnMessages[2], t);
        }

        return 0;
    }

    private volatile IHotspotInterceptor interceptor = null;

    final public void bindInterceptor(IHotspotInterceptor hotspotInstance)
    {
        // The condition holds whenever the argument differs from the current reference, so this
        // simply installs the given instance; the volatile field makes it visible to threads that
        // run the hotspot callbacks.
        if (this.interceptor == null || (this.interceptor != hotspotInstance)) {
          this.interceptor = hotspotInstance;
        }
    }



    private static final String[] warnMessages = new String[]{"".intern(),
                                                              "".intern(),
                                                              "".intern()
                                                             };

}
