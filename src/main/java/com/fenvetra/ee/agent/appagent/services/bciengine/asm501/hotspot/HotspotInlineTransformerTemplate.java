/*
 * Records per-thread method timing into shared BootHotspotData buffers for intercepted methods.
 * methodStart pushes a fresh CallFrame onto a thread-local Stack, makes it the current top and
 * runs methodEntryTemplate; methodEnd runs methodExitTemplate and then pops, restoring the
 * previous frame as top. The private getters and setters work on that top frame and return zero,
 * false or null when the thread has none. Entry appends a three-int record to runData and pushes
 * its position on the hotspot stack; exit pops it and either keeps the record or rewinds dataPtr
 * to discard it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.hotspot;

import com.fenvetra.ee.agent.appagent.boot.hotspot.BootHotspotData;
import com.fenvetra.ee.agent.appagent.boot.hotspot.HotspotDirectory;
import com.fenvetra.ee.agent.appagent.boot.hotspot.INonBootThreadCPUGetter;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInlineInterceptor;
import com.fenvetra.ee.agent.appagent.kernel.spi.DoNotObfuscate;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateAnnotation;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.Stack;

public class HotspotInlineTransformerTemplate implements IInlineInterceptor, DoNotObfuscate {
    static {
        // Fills $messages, the two texts handed to BootHotspotData.gotException by the entry
        // template and the exit template respectively.
        String[] _o = new String[2];
        char[] _cs = "".toCharArray();
        int _cslen = _cs.length;
        for (int a = 0; _cslen > a; a++) {
            _cs[a] = (char)(_cs[a] ^ (a % 5 == 0 ? 22 : a % 5 == 1 ? 102 : a % 5 == 2 ? 6 : a % 5 == 3 ? 94 : 24));
        }
        _o[0] = new String(_cs).intern();
        char[] _cs1 = "".toCharArray();
        int _cslen1 = _cs1.length;
        for (int a1 = 0; _cslen1 > a1; a1++) {
            _cs1[a1] = (char)(_cs1[a1] ^ (a1 % 5 == 0 ? 22 : a1 % 5 == 1 ? 102 : a1 % 5 == 2 ? 6 : a1 % 5 == 3 ? 94 : 24));
        }
        _o[1] = new String(_cs1).intern();
        $messages = _o;
    }

    /**
     * Frame of the innermost intercepted call on this thread; every private accessor below goes
     * through it.
     */
    public static ThreadLocal<CallFrame> refToCurrentTopOfStack = new ThreadLocal<CallFrame>();
    /**
     * Per-thread stack of frames, created lazily by methodStart, so nested calls each keep their
     * own copy of the hotspot state.
     */
    public static ThreadLocal<Stack<CallFrame>> refToStack = new ThreadLocal<Stack<CallFrame>>();
    private static final String[] $messages;

    public HotspotInlineTransformerTemplate() {
    }

    /**
     * Like the other setters, this does nothing when the thread has no current frame.
     */
    private static void setBootHotspotData(BootHotspotData data) {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.data = data;
        }
    }

    private static void setStackPtr(int val) {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.stackPtr = val;
        }
    }

    private static void setStack(short[] val) {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.stack = val;
        }
    }

    private static void setRunData(int[] val) {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.runData = val;
        }
    }

    /**
     * Returns null both when no frame is current and when entry returned before its last step;
     * methodExitTemplate relies on this to skip calls that entry never recorded.
     */
    private static BootHotspotData getBootHotspotData() {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.data;
        } else {
            return null;
        }

    }

    private static void setStartTime(int startTime) {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.startTime = startTime;
        }
    }
    private static void setTxnStartTime(long startTime) {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.txnStartTime = startTime;
        }
    }
    private static void setCpuGetter(INonBootThreadCPUGetter cpuGetter) {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.cpuGetter = cpuGetter;
        }
    }

    private static void setCollectCPU(boolean val) {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            top.collectCPU = val;
        }
    }

    private static int getStackPtr() {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.stackPtr;
        } else {
            return 0;
        }
    }

    private static short[] getStack() {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.stack;
        } else {
            return null;
        }
    }

    private static int[] getRunData() {
        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.runData;
        } else {
            return null;
        }
    }

    private static int getStartTime() {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.startTime;
        } else {
            return 0;
        }


    }

    private static long getTxnStartTime() {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.txnStartTime;
        } else {
            return 0L;
        }


    }

    private static INonBootThreadCPUGetter getCpuGetter() {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.cpuGetter;
        } else {
            return null;
        }
    }

    private static boolean getCollectCPU() {

        CallFrame top = refToCurrentTopOfStack.get();
        if (top != null) {
            return top.collectCPU;
        } else {
            return false;
        }

    }


    /**
     * Entry code: it records nothing unless a CPU getter is installed, the thread has a hotspot,
     * its depth is below maxDepth, the transaction start time is positive and the hotspot is not
     * marked corrupted.
     */
    @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.methodEntry)
    private static void methodEntryTemplate(int methodExitPointIndex, int methodId) {

        // Snapshot of the global flag; methodStart may toggle it after this template returns.
        boolean changed = AgentRuntimeFlags.hotspotFlag;
        setCpuGetter(BootHotspotData.threadCPUGetter);
        if (getCpuGetter() != null) {
            BootHotspotData[] hotspots = BootHotspotData.hotspots;
            try {
                BootHotspotData hotspot = null;
                long threadId = Thread.currentThread().getId();

                // A thread whose id fits the hotspots array uses its slot; other threads, and
                // every thread while changed is set, use the thread-local instead.
                if (threadId < hotspots.length) {
                    hotspot = hotspots[(int) threadId];
                    if (changed) {
                        hotspot = BootHotspotData.hotspotThreadLocal.get();
                    }
                } else {
                    hotspot = BootHotspotData.hotspotThreadLocal.get();
                }

                if (hotspot != null) {
                    if (hotspot.stackPtr < BootHotspotData.maxDepth) {
                        setTxnStartTime(hotspot.txnStartTime);
                        if (getTxnStartTime() > 0 && !hotspot.corrupted) {

                            setCollectCPU(hotspot.collectCPU);
                            setStackPtr(hotspot.stackPtr);
                            short dataPtr = hotspot.dataPtr;
                            setRunData(hotspot.runData);
                            setStack(hotspot.stack);
                            // An index of -1, which methodStart passes when extra is not a Number,
                            // throws here outside the inner catch, so the outer catch reports it
                            // and the hotspot is left unchanged.
                            boolean isExitPoint = HotspotDirectory.isExitArray[methodExitPointIndex];
                            try {
                                // mostRecentTime comes from the CPU getter when collectCPU is set,
                                // else from BootHotspotData.currentTime; when changed is set,
                                // currentTime wins in both branches.
                                if (getCollectCPU()) {
                                    hotspot.mostRecentTime =  getCpuGetter().getCPUTimeForCurrentThread();
                                    if (changed) {
                                        hotspot.mostRecentTime = BootHotspotData.currentTime;
                                    }
                                } else {
                                    hotspot.mostRecentTime = BootHotspotData.currentTime;
                                }
                                // The start is stored as an int offset from the transaction start:
                                // mostRecentTime 1500 with txnStartTime 1000 gives 500.
                                setStartTime((int)((hotspot.mostRecentTime) - getTxnStartTime()));
                                // Record layout at dataPtr: method id at dataPtr, start offset at
                                // dataPtr+1, finish offset at dataPtr+2 (filled at exit). For
                                // example, dataPtr 6 uses slots 6 to 8 and the next record starts
                                // at 9.
                                getRunData()[dataPtr + 1] = getStartTime();
                                getRunData()[dataPtr] = methodId;

                                // The stack slot remembers where this call's record begins, so
                                // exit can find it after nested calls have moved dataPtr.
                                getStack()[getStackPtr()] = (dataPtr);
                                hotspot.isExitPoint[getStackPtr()] = isExitPoint;
                                hotspot.dataPtr = (short) (dataPtr + 3);
                            } catch (ArrayIndexOutOfBoundsException argh) {
                                // not a good situation.
                                if (getStackPtr() < 0) {
                                    hotspot.corrupted = true;
                                }
                                // When the slot is still addressable, 32767 is stored. It is
                                // non-negative, so exit does not read it as the recursive marker,
                                // and masking it with 0x7FFF leaves 32767.
                                if ((getStackPtr() >= 0 || changed) && getStackPtr() < getStack().length) {
                                    getStack()[getStackPtr()] = (short) (32767);
                                    hotspot.isExitPoint[getStackPtr()] = isExitPoint;
                                }
                            }
                            // Depth advances even after a failed write, so the decrement in
                            // methodExitTemplate stays paired with this entry.
                            setStackPtr(getStackPtr() + 1);
                            hotspot.stackPtr = getStackPtr();
                            hotspot.callCount++;
                            // Set last, so a frame whose entry returned early keeps a null data
                            // field and its exit does nothing.
                            setBootHotspotData(hotspot);
                        }
                    }
                }
            } catch (Throwable e) {
                BootHotspotData.gotException(e,$messages[0]);
            }
        }
    }

    /**
     * Pushes a new frame on every call, even when entry records nothing, so the pop in methodEnd
     * stays matched with this push.
     */
    public void methodStart(Object mthis, String className, String methodName, Object[] args, int methodId, Object extra) {
        boolean changed = AgentRuntimeFlags.hotspotFlag;
        CallFrame frame = new CallFrame(this);

        Stack<CallFrame> stackOfStackFrames = refToStack.get();
        if (stackOfStackFrames == null) {
            stackOfStackFrames = new Stack<CallFrame>();
            refToStack.set(stackOfStackFrames);
        }
        stackOfStackFrames.push(frame);
        refToCurrentTopOfStack.set(frame);
        int methodExitPointIndex;
        // extra carries the exit-point index; anything that is not a Number becomes -1.
        if(extra instanceof Number)
            methodExitPointIndex = ((Number) extra).intValue();
        else
            methodExitPointIndex = -1;

        methodEntryTemplate(methodExitPointIndex, methodId);


        // While constructedCount is non-zero, the global flag is set to the opposite of the value
        // read at the start of this call.
        if (AgentRuntimeFlags.constructedCount != 0) {
            AgentRuntimeFlags.hotspotFlag = !changed;
        }
    }

    /**
     * Does nothing when this thread has no pushed frames.
     */
    public void methodEnd(Object mthis, String clazzname, String name, Object[] args, Throwable throwable, Object returnValue, int methodExitPointIndex, Object extra) {

        Stack<CallFrame> stackOfStackFrames = refToStack.get();
        if (stackOfStackFrames != null && stackOfStackFrames.size() > 0) {
            try {
                methodExitTemplate(methodExitPointIndex);
            } finally {
                stackOfStackFrames.pop();
                CallFrame poppedFrame = stackOfStackFrames.size() > 0 ? stackOfStackFrames.peek() : null;
                refToCurrentTopOfStack.set(poppedFrame);
            }
        }
    }

    /**
     * Exit code for both normal and exceptional exits; it acts only when entry completed for the
     * current frame, undoing that entry's stack push.
     */
    @TemplateAnnotation(methodTypes = {TemplateMethod.MethodType.exceptionMethodExit,TemplateMethod.MethodType.normalMethodExit})
    private static Object methodExitTemplate(int index) {
        boolean changed = AgentRuntimeFlags.hotspotFlag;
        if (getBootHotspotData() != null) {
            try {
                // Moves the depth back one, mirrored into the shared hotspot, so the slot read
                // next is the one this call's entry wrote.
                setStackPtr(getStackPtr() - 1);

                getBootHotspotData().stackPtr = getStackPtr();
                boolean recursive = false;

                // A negative slot means bit 15 of the short is set, which this code reads as the
                // recursive marker.
                if (getStack()[getStackPtr()] < 0) {
                    recursive = true;
                }

                try {
                    // The marker is copied to the caller's slot: OR with 0xFFFF8000 sets bit 15
                    // after the cast back to short, so a slot holding 6 becomes -32762 and the
                    // caller's record is kept too.
                    if (recursive && getStackPtr() > 0) {
                        getStack()[getStackPtr() - 1] |= 0xFFFF8000;
                    }

                    // Masking with 0x7FFF clears the marker: -32762 gives back 6.
                    short dataPtr = (short) (((int) getStack()[getStackPtr()]) & 0x7FFF);

                    if (getCollectCPU()) {
                        getBootHotspotData().mostRecentTime =getCpuGetter().getCPUTimeForCurrentThread();
                        if (changed) {
                            getBootHotspotData().mostRecentTime = BootHotspotData.currentTime;
                        }
                    } else {
                        getBootHotspotData().mostRecentTime = BootHotspotData.currentTime;
                    }

                    // Finish and duration use the same transaction-relative offsets as entry:
                    // start 500 and finish 503 give duration 3.
                    int finish = (int) (getBootHotspotData().mostRecentTime - getTxnStartTime());
                    int duration = finish - getStartTime();
                    // A negative duration marks the hotspot corrupted and, unless changed is set,
                    // returns with the record left as is.
                    if (duration < 0) {
                        getBootHotspotData().corrupted = true;
                        if (!changed) {
                            return null;
                        }
                    }
                    // Recursive calls and calls lasting at least HOTSPOT_TRIM_THRESHOLD_MS keep
                    // their record by writing the finish offset and returning unless changed is
                    // set. If the threshold were 10, the call lasting 3 above would fall through
                    // instead.
                    if (recursive || duration >= getBootHotspotData().HOTSPOT_TRIM_THRESHOLD_MS) {
                        getRunData()[dataPtr + 2] = finish;
                        if (!changed) {
                            return null;
                        }
                    }
                    // Rewinding dataPtr by one three-int record discards this call's entry so its
                    // slots are reused; with changed set, this also runs after a record was kept.
                    getBootHotspotData().dataPtr -= 3;
                } catch (ArrayIndexOutOfBoundsException argh) {
                    // Only a negative depth is treated as corruption here; other out-of-range
                    // accesses are dropped without marking anything.
                    if (getStackPtr() < 0) {
                        getBootHotspotData().corrupted = true;
                    }
                }
            } catch (Throwable e) {
                BootHotspotData.gotException(e,$messages[1]);
            }
        }
        return null;
    }

}
