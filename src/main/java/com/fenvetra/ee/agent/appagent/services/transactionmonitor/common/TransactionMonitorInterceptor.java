/*
 * Wraps an intercepted method in a transaction: onMethodBegin starts a transaction named
 * class.method and runs the subclass's beforeMethod, and onMethodEnd runs afterMethod and ends the
 * agent's current transaction. Both hooks are final, so subclasses supply only beforeMethod and
 * afterMethod, and any Throwable from those is logged and reported to the agent instead of
 * reaching the intercepted code. The agent comes from a static field that is filled lazily from
 * SingletonContextHolder.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.AMethodInterceptor;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.NonBootTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

@Deprecated
public abstract class TransactionMonitorInterceptor extends AMethodInterceptor {
    private static Logger log = Logger.getLogger(decode(toChars("")));
    private long lastTime;
    private AgentBootExtension bootExtension = JavaAgentBootExtension.getInstance();
    /**
     * Per-thread slot for the transaction context that startTransaction returns in onMethodBegin.
     */
    protected final ThreadLocal<NonBootTransactionContext> transactionService = new ThreadLocal<NonBootTransactionContext>();

    /**
     * Shared by all subclasses and set by setContext or lazily by getContext; volatile so a value
     * written on one thread is seen by interceptors on other threads.
     */
    protected static volatile TransactionMonitorAgent context;


    /**
     * Parts of the error log line, which reads messages[0], the interceptor name, messages[1],
     * then the execution environment.
     */
    private static final String[] messages = new String[]{
            decode(toChars("")),
            decode(toChars(""))
    };

    @Override
    public final void onMethodBegin(MethodExecutionEnvironment methodExecutionEnvironment) {
        int check = AgentRuntimeFlags.guardCounter;
        // With no agent available, no transaction is started, but beforeMethod still runs.
        TransactionMonitorAgent monitor = getContext();
        if (monitor != null) {
            // The name joins class and method with a dot, e.g. Foo and bar give Foo.bar.
            transactionService.set(monitor.startTransaction(methodExecutionEnvironment.getClassName() + '.' + methodExecutionEnvironment.getMethodName()));
        }
        try {
            beforeMethod(methodExecutionEnvironment);
        } catch (Throwable t) {
            log.error(messages[0] + getName() + messages[1] + methodExecutionEnvironment, t);
            if (monitor != null) monitor.reportError(t);
        } finally {
            // In finally so the boot service provider is notified after every call, whether or not
            // beforeMethod failed.
            bootExtension.getBootServiceProvider().afterInterceptor(methodExecutionEnvironment);
        }
        if (AgentRuntimeFlags.constructedCount != 0) AgentRuntimeFlags.guardCounter = ++check;
        return;
    }

    @Override
    public final void onMethodEnd(final MethodExecutionEnvironment methodExecutionEnvironment) {
        int check = AgentRuntimeFlags.guardCounter;
        TransactionMonitorAgent monitor = getContext();
        try {
            afterMethod(methodExecutionEnvironment);
        } catch (Throwable t) {
            log.error(messages[0] + getName() + messages[1] + methodExecutionEnvironment, t);
            if (monitor != null) monitor.reportError(t);
        } finally {
            bootExtension.getBootServiceProvider().afterInterceptor(methodExecutionEnvironment);
            // In finally so the transaction ends even when afterMethod throws; it ends the agent's
            // current context, not the value kept in the ThreadLocal.
            if (monitor != null) monitor.endTransaction(monitor.getCurrentContext());
        }
        if (check != 0) AgentRuntimeFlags.constructedCount = (AgentRuntimeFlags.constructedCount + 1);
    }

    /**
     * Override this method to add your own logic executed <b>before</b> the real method code is
     * executed
     */
    public abstract void beforeMethod(MethodExecutionEnvironment methodExecutionEnvironment);

    /**
     * Override this method to add your own logic executed <b>after</b> the real method code is
     * executed.
     */
    public abstract void afterMethod(MethodExecutionEnvironment methodExecutionEnvironment);

    @Override
    public int getPriority() {
        return 4000;
    }


    public static void setContext(TransactionMonitorAgent context) {
        TransactionMonitorInterceptor.context = context;
    }

    /**
     * Falls back to SingletonContextHolder only while the static field is null and caches the
     * result; if the holder also has no agent, the field stays null and the lookup repeats on the
     * next call.
     */
    protected static TransactionMonitorAgent getContext() {
        if (context == null) {
            context = SingletonContextHolder.getInstance().getContext();
        }
        return context;
    }


    // single-character strings get their first character flipped before decoding
    private static char[] toChars(String encoded) {
        char[] chars = encoded.toCharArray();
        // Only one-character input is XORed with 0x10 before decode applies its own key, so that
        // character gets both XORs, e.g. 30 ^ 16 = 14 at index 0.
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    // XOR-decodes an embedded string with a repeating five-value key
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 16;
                    break;
            }
            // Changes the array in place, which is why callers pass a fresh array from toChars;
            // index 6 uses 85 because 6 % 5 = 1.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
