/*
 * Extends the log4j-style Logger in two ways: every level call is also sent, with a level label,
 * to the boot service's log sender when one is available, and warnings and errors that carry a
 * throwable go to a per-logger SafeErrorHandler. Threads mark a diagnostic section with the static
 * enter() and exit() pair. While any thread is inside such a section, debugActive stays set, and
 * the threads inside get DEBUG output whatever the configured level. Each thread's depth lives in
 * a ThreadLocal, and the count of threads inside is kept under the class lock.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.AgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.DiagnosticsHandlerFactory;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.Logger;

public class DiagnosticLogger extends Logger implements LogAdapter {
    /**
     * Fully qualified name of this class, passed to forcedLog as the caller class so log4j can
     * locate the real call site.
     */
    private static final String className;
    /**
     * Set by enter() when a thread opens a section and cleared by exit() once the last thread
     * leaves; volatile because isDebugEnabled and debug read it without the class lock.
     */
    static volatile boolean debugActive;
    // number of threads currently inside a diagnostic section
    private static int threadsInDiagnostic;
    // per-thread nesting depth of diagnostic sections
    private static ThreadLocal<Integer> threadDepth;
    /**
     * Never null after construction, because the constructor falls back to NoOpErrorHandler.
     */
    private SafeErrorHandler diagnostics;
    /**
     * Looked up once during class initialization; sendLog skips forwarding when it is null.
     */
    private static final AgentBootExtension bootExtension;
    /**
     * Level labels handed to the log sender, picked by index in each level method.
     */
    private static final String[] strings;

    /**
     * A factory failure is printed to standard error rather than thrown, so a logger can always be
     * built; a failure and a null result both end with the no-op handler.
     */
    public DiagnosticLogger(final String name) {
        super(name);
        try {
            this.diagnostics = DiagnosticsHandlerFactory.create(this);
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
        if (this.diagnostics == null) {
            this.diagnostics = new NoOpErrorHandler();
        }
    }
    
    /**
     * Reports debug as enabled for a thread inside a diagnostic section while debugActive is set;
     * otherwise defers to the configured level.
     */
    @Override
    public boolean isDebugEnabled() {
        return (!DiagnosticLogger.debugActive || !isInDiagnostic()) ? super.isDebugEnabled() : true;
    }
    
    /**
     * Inside a section the message is written at DEBUG through forcedLog, which skips the level
     * check, and it is then also passed to the normal debug path; this form does not forward to
     * the log sender.
     */
    @Override
    public void debug(final Object message) {
        if (DiagnosticLogger.debugActive && isInDiagnostic()) {
            forcedLog(DiagnosticLogger.className, Level.DEBUG, message, null);
        }
        super.debug(message);
    }
    
    @Override
    public void debug(final Object message, final Throwable t) {
        if (DiagnosticLogger.debugActive && isInDiagnostic()) {
            forcedLog(DiagnosticLogger.className, Level.DEBUG, message, t);
        }
        // Only the debug variant with a throwable forwards to the log sender.
        this.sendLog(DiagnosticLogger.strings[1], message, t);
        super.debug(message, t);
    }
    
    @Override
    public void info(final Object message) {
        this.sendLog(DiagnosticLogger.strings[3], message, null);
        super.info(message);
    }
    
    @Override
    public void info(final Object message, final Throwable t) {
        this.sendLog(DiagnosticLogger.strings[3], message, t);
        super.info(message, t);
    }
    
    @Override
    public void error(final Object message) {
        this.sendLog(DiagnosticLogger.strings[0], message, null);
        super.error(message);
    }
    
    @Override
    public void fatal(final Object message) {
        this.sendLog(DiagnosticLogger.strings[2], message, null);
        super.fatal(message);
    }
    
    @Override
    public void fatal(final Object message, final Throwable t) {
        this.sendLog(DiagnosticLogger.strings[2], message, t);
        super.fatal(message, t);
    }
    
    @Override
    public void warn(final Object message) {
        this.sendLog(DiagnosticLogger.strings[4], message, null);
        super.warn(message);
    }
    
    /**
     * The message goes to the log sender first. If the handler reports it has already handled an
     * error, the warning is logged directly and the call ends; otherwise safeHandleError receives
     * it instead of the logger. When AgentRuntimeFlags.fallThrough is set, the handler is called
     * in both cases.
     */
    @Override
    public void warn(final Object message, final Throwable t) {
        this.sendLog(DiagnosticLogger.strings[4], message, t);
        if (this.diagnostics.safeIsHandleErrorAlreadyCalled()) {
            super.warn(message, t);
            if (!AgentRuntimeFlags.fallThrough) {
                return;
            }
        }
        this.diagnostics.safeHandleError(message, t, Level.WARN);
    }
    
    /**
     * Same flow as warn with a throwable, at ERROR, with the direct path going through
     * log(message, t, Level.ERROR).
     */
    @Override
    public void error(final Object message, final Throwable t) {
        this.sendLog(DiagnosticLogger.strings[0], message, t);
        if (this.diagnostics.safeIsHandleErrorAlreadyCalled()) {
            this.log(message, t, Level.ERROR);
            if (!AgentRuntimeFlags.fallThrough) {
                return;
            }
        }
        this.diagnostics.safeHandleError(message, t, Level.ERROR);
    }
    
    /**
     * Does nothing unless the boot extension, its service provider and the provider's log sender
     * are all present. The provider is asked again on each call, so a sender that becomes
     * available later is used from then on.
     */
    private void sendLog(final String level, final Object message, final Throwable t) {
        if (DiagnosticLogger.bootExtension != null) {
            final BootServiceProvider serviceProvider = DiagnosticLogger.bootExtension.getBootServiceProvider();
            if (serviceProvider != null && serviceProvider.isLogSenderAvailable()) {
                serviceProvider.getLogSender().sendLogEvent(level, message, t);
            }
        }
    }
    
    /**
     * Takes its arguments in a different order from the inherited log(Level, Object, Throwable)
     * and only reorders and delegates.
     */
    public void log(final Object message, final Throwable t, final Level level) {
        super.log(level, message, t);
    }
    
    /**
     * A non-null depth means the current thread is between enter() and its matching last exit().
     */
    static boolean isInDiagnostic() {
        return DiagnosticLogger.threadDepth.get() != null;
    }
    
    /**
     * Example: a thread calling enter() twice stores depth 1, then 2, and raises
     * threadsInDiagnostic only on the first call, which sets depth 1 and returns.
     */
    public static synchronized void enter() {
        Integer depth = DiagnosticLogger.threadDepth.get();
        if (depth == null) {
            ++DiagnosticLogger.threadsInDiagnostic;
            DiagnosticLogger.debugActive = true;
            DiagnosticLogger.threadDepth.set(1);
            if (!AgentRuntimeFlags.fallThrough) {
                return;
            }
        }
        DiagnosticLogger.threadDepth.set(depth + 1);
    }
    
    /**
     * An exit() without an open section does nothing. Continuing the example, the first exit()
     * lowers depth from 2 to 1, and the second clears the ThreadLocal and lowers
     * threadsInDiagnostic. debugActive is cleared only when that count reaches zero, so threads
     * still inside keep it on.
     */
    public static synchronized void exit() {
        final Integer depth = DiagnosticLogger.threadDepth.get();
        if (depth != null) {
            int remaining = depth;
            if (--remaining > 0) {
                DiagnosticLogger.threadDepth.set(remaining);
                if (!AgentRuntimeFlags.fallThrough) {
                    return;
                }
            }
            if (--DiagnosticLogger.threadsInDiagnostic == 0) {
                DiagnosticLogger.debugActive = false;
            }
            DiagnosticLogger.threadDepth.set(null);
        }
    }
    
    // XOR-decodes an embedded string with a five-byte repeating key
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        // Interned, so equal labels share one instance.
        return new String(chars).intern();
    }
    
    static {
        // Runs once at class load, before any constructor, so strings and threadDepth exist before
        // the first logger logs.
        strings = new String[] { decode(""), decode(""), decode(""), decode(""), decode("") };
        className = DiagnosticLogger.class.getName();
        DiagnosticLogger.threadDepth = new ThreadLocal<Integer>();
        bootExtension = JavaAgentBootExtension.getInstance();
    }
}
