/*
 * Backs the boot path's BootServiceProvider with in-memory state: a name-to-service map filled by
 * register, a transaction monitor and registration flag set from outside, and a set that lets each
 * interceptor-on-method pair be logged once. Internal errors and interceptor callbacks are only
 * logged, and no log sender is offered. createErrorHandler wraps a LogAdapter so that an error
 * raised while reporting an error on the same thread is not reported again recursively.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.AgentEntryPoint;
import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AgentInternalErrorDefinition;
import com.fenvetra.ee.agent.util.LogAdapter;
import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The kernel's BootServiceProvider: the started services by name, and the agent-wide callbacks. */
public class KernelServiceProvider implements BootServiceProvider {
    private static final Logger LOG = Logger.getLogger(KernelServiceProvider.class);
    /**
     * A later register with the same name replaces the earlier service. Names are case-sensitive,
     * and ConcurrentHashMap rejects null names or services.
     */
    private final Map<String, AgentService> services = new ConcurrentHashMap<>();
    /** "interceptor on class.method" of each interceptor call seen. */
    private final Set<String> invoked = ConcurrentHashMap.newKeySet();
    private final boolean runningAtJVMInit;
    /**
     * Volatile so that a monitor set on one thread is seen by other threads reading it through
     * getTransactionMonitor.
     */
    private volatile TransactionMonitorAgent transactionMonitor;
    private volatile boolean registered;

    public KernelServiceProvider(boolean runningAtJVMInit) {
        this.runningAtJVMInit = runningAtJVMInit;
    }

    public void register(String name, AgentService service) {
        services.put(name, service);
    }

    public AgentService getService(String serviceName) {
        return services.get(serviceName);
    }

    public void setTransactionMonitor(TransactionMonitorAgent monitor) {
        transactionMonitor = monitor;
    }

    public TransactionMonitorAgent getTransactionMonitor() {
        return transactionMonitor;
    }

    public boolean isInPreMain() {
        return AgentEntryPoint.isInPreMain();
    }

    public boolean isRunningAtJVMInit() {
        return runningAtJVMInit;
    }

    public SafeErrorHandler createErrorHandler(final LogAdapter log) {
        return new SafeErrorHandler() {
            // Per handler and per thread: set while this thread is inside safeHandleError.
            private final ThreadLocal<Boolean> handling = new ThreadLocal<>();

            public void safeHandleError(Object caller, Throwable e, Level level) {
                // If logging the error leads back into this handler on the same thread, the nested
                // call returns at once instead of recursing; other threads are not blocked.
                if (handling.get() != null) return;
                handling.set(Boolean.TRUE);
                try {
                    log.log(caller, e, level);
                } finally {
                    // Removed in finally so that a throwing log call does not leave the thread
                    // marked, which would silence all of its later errors.
                    handling.remove();
                }
            }

            public boolean safeIsHandleErrorAlreadyCalled() {
                return handling.get() != null;
            }
        };
    }

    public void reportError(AgentInternalErrorDefinition error) {
        LOG.error("agent internal error: " + error.getOperationName());
    }

    public void afterInterceptor(MethodExecutionEnvironment environment) {
        LOG.info("interceptor called: " + environment);
    }

    public void setRegistered(boolean value) {
        registered = value;
    }

    public Registry getRegistry() {
        // The lambda reads the volatile field on each isRegistered call, so a Registry obtained
        // before setRegistered still sees later changes.
        return () -> registered;
    }

    /** Logs the first call of each interceptor on each method. */
    public void recordInterceptorInvocation(String className, String methodName, int id, Class<?> interceptorClass) {
        String key = interceptorClass.getName() + " on " + className + "." + methodName;
        // Set.add returns false for a key already present, so a second call with the same
        // interceptor class, class name and method logs nothing. The id is not part of the key.
        if (invoked.add(key)) LOG.info("interceptor called: " + key);
    }

    public boolean isLogSenderAvailable() {
        return false;
    }

    public LogSender getLogSender() {
        return null;
    }
}
