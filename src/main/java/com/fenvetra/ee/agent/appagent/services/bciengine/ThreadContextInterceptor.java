package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.IInlineInterceptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.Stack;

public abstract class ThreadContextInterceptor implements IInlineInterceptor {

    protected static ThreadLocal<TransformRecord> currentContext;
    protected static ThreadLocal<Stack<TransformRecord>> contextStack;

    // stores the current context for every thread when the context is entered
    // and makes it readable/writable for the called interceptor code

    protected ThreadContextInterceptor() {
        currentContext = new ThreadLocal<TransformRecord>();
        contextStack = new ThreadLocal<Stack<TransformRecord>>();
    }

    protected static void setDuration(long startTime) {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        if (tp != null) {
            tp.duration = startTime;
        }
    }

    protected static long getDuration() {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        if (tp != null) {
            return tp.duration;
        }

        return 0;
    }

    protected static byte[] getPayload() {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        if (tp != null) {
            return tp.classBytes;
        }

        return null;
    }

    protected static int getDepth() {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        return tp != null ? tp.length : 0;
    }

    protected static IBootTransactionContext getTransactionContext() {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        if (tp != null) {
            return tp.transactionContext;
        }

        return null;
    }


    protected static void setTransactionContext(IBootTransactionContext txCtx) {
        TransformRecord tp = ThreadContextInterceptor.currentContext.get();

        if (tp != null) {
            tp.transactionContext = txCtx;
        }
    }


    public void methodStart(Object thisObject, String className, String methodName, Object[] params, int callStack, Object instance) {
        int stateFlag = AgentRuntimeFlags.stateFlag ? 1 : 0;
        TransformRecord tp = new TransformRecord(this, params);
        Stack<TransformRecord> st = ThreadContextInterceptor.contextStack.get();
        if (st == null) {
            st = new Stack<TransformRecord>();
            contextStack.set(st);
        }

        st.push(tp);
        ThreadContextInterceptor.currentContext.set(tp);
        methodEntryTemplateNonInline();
        if (AgentRuntimeFlags.counter != 0) {
            stateFlag++;
            AgentRuntimeFlags.stateFlag = stateFlag != 0;
        }
    }

    public void methodEnd(Object thisObject, String className, String methodName, Object[] params, Throwable exception, Object retValue, int callStack, Object instance) {
        Stack<TransformRecord> st = ThreadContextInterceptor.contextStack.get();
        if (st == null || st.size() == 0) {
            return;
        }
        try {
            if (exception != null || retValue == null) {
            } else {
                currentContext.get().startTime = ((Number) retValue).longValue();
            }

            if (exception == null) {
                methodExitTemplateNonInline();
                if (AgentRuntimeFlags.stateFlag)
                    methodExitExceptionTemplateNonInline();
            } else {
                methodExitExceptionTemplateNonInline();
            }
        } finally {
            st.pop();
            ThreadContextInterceptor.currentContext.set(st.size() > 0 ? st.peek() : null);
        }
    }

    abstract protected void methodExitTemplateNonInline();

    abstract protected void methodEntryTemplateNonInline();

    abstract protected void methodExitExceptionTemplateNonInline();

}
