/*
 * Base class for inline interceptors that keeps a per-thread stack of TransformRecord entries.
 * methodStart pushes a new record and makes it current before calling the subclass entry hook.
 * methodEnd runs the exit hooks and then pops, making the enclosing record current again. The
 * static accessors read and write fields of the current record and fall back to 0 or null when no
 * call is active. Each methodStart must be paired with a methodEnd on the same thread.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInlineInterceptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.Stack;

public abstract class ThreadContextInterceptor implements IInlineInterceptor {

    /**
     * Both ThreadLocals are static, so all subclasses share one stack and one current record per
     * thread, including across nested calls through different interceptors.
     */
    protected static ThreadLocal<TransformRecord> currentContext = new ThreadLocal<TransformRecord>();
    protected static ThreadLocal<Stack<TransformRecord>> contextStack = new ThreadLocal<Stack<TransformRecord>>();

    // stores the current context for every thread when the context is entered
    // and makes it readable/writable for the called interceptor code

    protected ThreadContextInterceptor() {
    }

    /**
     * When no call is active on this thread, the value is dropped without error.
     */
    protected static void setDuration(long duration) {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        if (record != null) {
            record.duration = duration;
        }
    }

    protected static long getDuration() {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        if (record != null) {
            return record.duration;
        }

        return 0;
    }

    protected static byte[] getPayload() {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        if (record != null) {
            return record.classBytes;
        }

        return null;
    }

    protected static int getDepth() {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        // Returns the current record's length field, or 0 when no call is active.
        return record != null ? record.length : 0;
    }

    protected static IBootTransactionContext getTransactionContext() {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        if (record != null) {
            return record.transactionContext;
        }

        return null;
    }


    protected static void setTransactionContext(IBootTransactionContext txCtx) {
        TransformRecord record = ThreadContextInterceptor.currentContext.get();

        if (record != null) {
            record.transactionContext = txCtx;
        }
    }


    public void methodStart(Object thisObject, String className, String methodName, Object[] params, int callStack, Object instance) {
        int stateFlag = AgentRuntimeFlags.stateFlag ? 1 : 0;
        TransformRecord record = new TransformRecord(this, params);
        Stack<TransformRecord> stack = ThreadContextInterceptor.contextStack.get();
        // The stack is created lazily on a thread's first call and kept in the ThreadLocal for
        // later calls.
        if (stack == null) {
            stack = new Stack<TransformRecord>();
            contextStack.set(stack);
        }

        stack.push(record);
        // The record is made current before the hook runs, so the hook's static accessors see the
        // new call rather than the caller's.
        ThreadContextInterceptor.currentContext.set(record);
        methodEntryTemplateNonInline();
        if (AgentRuntimeFlags.counter != 0) {
            stateFlag++;
            AgentRuntimeFlags.stateFlag = stateFlag != 0;
        }
    }

    public void methodEnd(Object thisObject, String className, String methodName, Object[] params, Throwable exception, Object retValue, int callStack, Object instance) {
        Stack<TransformRecord> stack = ThreadContextInterceptor.contextStack.get();
        // A methodEnd with no matching start, meaning a missing or empty stack, returns without
        // running any hook.
        if (stack == null || stack.size() == 0) {
            return;
        }
        try {
            if (exception != null || retValue == null) {
            } else {
                // A non-null return value with no exception is read as a Number into the current
                // record's startTime. A non-Number throws ClassCastException, and the finally
                // block still pops.
                currentContext.get().startTime = ((Number) retValue).longValue();
            }

            if (exception == null) {
                methodExitTemplateNonInline();
                if (AgentRuntimeFlags.stateFlag)
                    methodExitExceptionTemplateNonInline();
            } else {
                // On the exception path only the exception hook runs.
                methodExitExceptionTemplateNonInline();
            }
        } finally {
            // Popping in finally keeps the stack depth matched with the starts even when a hook
            // throws. After nested calls A then B, ending B makes A current again, and ending A
            // sets the current record to null.
            stack.pop();
            ThreadContextInterceptor.currentContext.set(stack.size() > 0 ? stack.peek() : null);
        }
    }

    abstract protected void methodExitTemplateNonInline();

    abstract protected void methodEntryTemplateNonInline();

    abstract protected void methodExitExceptionTemplateNonInline();

}
