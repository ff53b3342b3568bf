/*
 * Times a socket output stream write and reports the length of the payload array as the byte
 * count. Entry stores the current transaction and a start timestamp through
 * ThreadContextInterceptor accessors. Normal exit reads them back, reports the duration with the
 * payload's length, and closes the write. Exception exit only closes the write. Entry must run
 * before either exit.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.asm501.network;

import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.IBootTransactionContext;
import com.fenvetra.ee.agent.appagent.boot.transactionmonitor.TransactionMonitorBoot;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.BaseMethodInterceptorDelegatorBoot;
import com.fenvetra.ee.agent.appagent.kernel.spi.DoNotObfuscate;
import com.fenvetra.ee.agent.appagent.services.bciengine.ThreadContextInterceptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateAnnotation;
import com.fenvetra.ee.agent.appagent.services.bciengine.asm501.inline.template.TemplateMethod;

public class SocketOutputStreamWrite2InterceptorTemplate extends ThreadContextInterceptor implements DoNotObfuscate {


    @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.methodEntry)
    private static void methodEntryTemplate() {
        try {
            setCTC(TransactionMonitorBoot.getInstance().getBootCurrentTransaction());
            // Timing starts only when startOfSocketWrite returns exactly 1. Any other value stores
            // 0, and no bytes are reported later.
            if (getCTC() != null && getCTC().startOfSocketWrite() == 1) {
                setStartTime(System.currentTimeMillis());
            } else {
                setStartTime(0);
            }
        }
        catch (Throwable t) {
            // Nulling the context stops both exits from calling endOfSocketWrite after a failed
            // entry, and it keeps the error inside the template.
            BaseMethodInterceptorDelegatorBoot.safeError(t);
            setCTC(null);
            setStartTime(0);
        }
    }


    @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.normalMethodExit)
    private static Object methodExitTemplate() {
        // stop the time for the socket write
        try {
            if (getCTC() != null) {
                // A start time of 0 marks an untimed call, so only the write is closed.
                if (getStartTime() > 0) {
                    long duration = System.currentTimeMillis() - getStartTime();
                    byte[] payload = getarg0();
                    // A null payload skips the report, but endOfSocketWrite still runs. A 512-byte
                    // array with a 25 ms duration reports 512 bytes and 25 ms.
                    if (payload != null) {
                        getCTC().socketBytesWritten(duration, payload.length);
                    }
                }
                // This runs whenever a context exists and balances the start call made on entry.
                getCTC().endOfSocketWrite();
            }
        }
        catch (Throwable t) {
            BaseMethodInterceptorDelegatorBoot.safeError(t);
        }
        return null;
    }

    @TemplateAnnotation(methodTypes = TemplateMethod.MethodType.exceptionMethodExit)
    private static Object exceptionMethodExitTemplate() {
        try {
            if (getCTC() != null) {
                getCTC().endOfSocketWrite();
            }
        }
        catch (Throwable t) {
            BaseMethodInterceptorDelegatorBoot.safeError(t);
        }
        return null;
    }

    /**
     * The duration slot carries the start timestamp from entry to exit.
     */
    protected static void setStartTime(long time) {
        ThreadContextInterceptor.setDuration(time);
    }

    protected static long getStartTime() {
        return getDuration();
    }


    protected static IBootTransactionContext getCTC() {
        return getTransactionContext();
    }

    protected static void setCTC(IBootTransactionContext ctc) {
        setTransactionContext(ctc);
    }

    /**
     * Returns the array held by ThreadContextInterceptor.getPayload, whose length becomes the byte
     * count.
     */
    protected static byte[] getarg0() {
        return ThreadContextInterceptor.getPayload();
    }


    @Override
    protected void methodExitTemplateNonInline() {
        methodExitTemplate();
    }

    @Override
    protected void methodEntryTemplateNonInline() {
        methodEntryTemplate();
    }

    @Override
    protected void methodExitExceptionTemplateNonInline() {
        exceptionMethodExitTemplate();
    }

}
