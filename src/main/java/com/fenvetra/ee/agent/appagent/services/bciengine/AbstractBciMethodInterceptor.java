/*
 * Wraps each intercepted method entry and exit so that a subclass's tracked handler runs inside a
 * catch-all. Any Throwable the handler raises is logged with this interceptor's name and
 * swallowed, and onMethodBegin then returns null as the state. Whether the handler succeeds or
 * fails, the begin or end call is reported to the boot service provider whenever one can be found.
 * The transaction monitor and the boot service provider are held in static fields shared by every
 * subclass and filled lazily on first use. logFailure builds one diagnostic line from the call
 * details and two transaction contexts.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.AFastMethodInterceptor;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.NonBootTransactionContext;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.ThrowableFilter;
import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.Logger;

public abstract class AbstractBciMethodInterceptor extends AFastMethodInterceptor {

    private static final Logger LOG;
    /**
     * The values 1, 2, 4 and 8 each set a single bit, so any of them can be OR-ed together into
     * one byte mask.
     */
    public static final byte FLAG_1 = 1;
    public static final byte FLAG_2 = 1 << 1;
    public static final byte FLAG_4 = 1 << 2;
    public static final byte FLAG_8 = 1 << 3;
    /**
     * Shared by all interceptors; lookupBootServiceProvider writes it once it finds a non-null
     * provider, and nothing here clears it.
     */
    private static BootServiceProvider bootServiceProvider;

    /**
     * volatile so that a monitor stored through setTransactionMonitorService on one thread is
     * visible to interceptor calls on other threads.
     */
    protected static volatile TransactionMonitorAgent transactionMonitorService;

    @Override
    public final Object onMethodBegin(Object target, String className, String methodName, Object[] params, int id) {
        try {
            return onMethodBeginTracked(target, className, methodName, params, id);
        } catch (Throwable t) {
            // strings[5] prefixes the begin failure; returning null gives onMethodEndTracked a
            // null state for this call.
            LOG.error(strings[5] + getName(), t);
            return null;
        }finally {
            // Sits in finally so the call is recorded even when the handler threw; the lookup
            // assigns the static field before the next line dereferences it.
            if (lookupBootServiceProvider() != null)
                bootServiceProvider.recordInterceptorInvocation(className, methodName, id, getClass());
        }
    }

    public abstract Object onMethodBeginTracked(Object target, String className, String methodName, Object[] params, int id);

    @Override
    public final void onMethodEnd(Object state, Object target, String className, String methodName, Object[] params, Throwable thrownExceptions, Object returnValue, int id) {
        try {
            // The argument order differs from onMethodEnd: target and returnValue come first and
            // state last, and state is whatever onMethodBegin returned for this call.
            onMethodEndTracked(target, returnValue, className, methodName, params, thrownExceptions, state, id);
        } catch (Throwable t) {
            LOG.error(strings[6] + getName(), t);
        } finally {
            if (lookupBootServiceProvider() != null)
                bootServiceProvider.recordInterceptorInvocation(className, methodName, id, getClass());

        }
    }

    public abstract void onMethodEndTracked(Object target, Object returnValue, String className, String methodName, Object[] params, Throwable thrownExceptions, Object state, int id);


    public static void setTransactionMonitorService(TransactionMonitorAgent transactionMonitorService) {
        AbstractBciMethodInterceptor.transactionMonitorService = transactionMonitorService;
    }

    /**
     * The boot service provider is consulted only while no monitor is cached; after a non-null
     * monitor is stored, later calls return it without any lookup.
     */
    protected static TransactionMonitorAgent getTransactionMonitorService() {
        if (transactionMonitorService == null) {
            lookupBootServiceProvider();
            if (bootServiceProvider != null) {
                transactionMonitorService = bootServiceProvider.getTransactionMonitor();
            }
        }
        return transactionMonitorService;
    }


    protected void logFailure(Object target, String className, String methodName, Object[] methodArgs, boolean forceLog, NonBootTransactionContext activeNonBootContext, String message,
            Throwable t, Logger dbgLog) {

        // The message is written only when the throwable passes the filter or forceLog is set; a
        // forced but unreportable failure is logged at DEBUG rather than ERROR.
        boolean writeToAgentLog = ThrowableFilter.isReportable(t);
        if (writeToAgentLog || forceLog) {
            // Called for its side effect of filling the static field, which the following lines
            // read directly.
            getTransactionMonitorService();
            NonBootTransactionContext currentContext = null;
            if (transactionMonitorService != null){
                currentContext = transactionMonitorService.getCurrentContext();
            }
            // Joins strings 3, 2, 1 and 0 around the message, the call description and the active
            // context, and uses strings[4] when there is no current context.
            String m = strings[3] + message
                    + strings[2]
                    + MethodExecutionEnvironment.toString(target, className, methodName, methodArgs)
                    + strings[1] + activeNonBootContext + strings[0] +
                    (currentContext != null ? currentContext.toString() : strings[4]);
            dbgLog.log(writeToAgentLog ? Level.ERROR : Level.DEBUG, m, t);
        }

    }

    /**
     * Not synchronized, so concurrent first calls may each query the boot extension; a null result
     * leaves the field null and the lookup is retried on the next call.
     */
    private static BootServiceProvider lookupBootServiceProvider() {
        if (bootServiceProvider == null) {
            bootServiceProvider = JavaAgentBootExtension.getInstance().getBootServiceProvider();
        }
        return bootServiceProvider;
    }

    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    static {
        LOG = Logger.getLogger(decode(toChars("")));
    }

    /**
     * Only a single-character input gets an extra fixed XOR before decode; longer inputs pass
     * through unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // reverses the per-position XOR applied to the message strings
    private static String decode(char[] chars) {
        // XORs each character with one of five keys chosen by its index mod 5, so positions 0, 5
        // and 10 share a key, then interns the result; the array is modified in place.
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char current = chars[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 'h';
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 'K';
                    break;
                case 3:
                    key = (char) 67;
                    break;
                case 4:
                default:
                    key = ')';
                    break;
            }
            chars[i] = (char) (current ^ key);
        }
        return new String(chars).intern();
    }
}
