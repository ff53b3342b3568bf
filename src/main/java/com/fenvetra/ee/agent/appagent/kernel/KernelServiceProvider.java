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
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The kernel's BootServiceProvider: the started services by name, and the agent-wide callbacks. */
public class KernelServiceProvider implements BootServiceProvider {
    private static final Logger LOG = Logger.getLogger(KernelServiceProvider.class);
    private final Map<String, AgentService> services = new ConcurrentHashMap<>();
    /** Interceptor calls seen, by interceptor class and "class.method" of the intercepted method. */
    private final Map<String, AtomicLong> invocations = new ConcurrentHashMap<>();
    private final boolean runningAtJVMInit;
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
            private final ThreadLocal<Boolean> handling = new ThreadLocal<>();

            public void safeHandleError(Object caller, Throwable e, Level level) {
                if (handling.get() != null) return;
                handling.set(Boolean.TRUE);
                try {
                    log.log(caller, e, level);
                } finally {
                    handling.remove();
                }
            }

            public boolean safeIsHandleErrorAlreadyCalled() {
                return handling.get() != null;
            }
        };
    }

    public void reportError(AgentInternalErrorDefinition error) {
        LOG.error("agent internal error: " + error);
    }

    public void afterInterceptor(MethodExecutionEnvironment environment) {
        count("after " + environment);
    }

    public void setRegistered(boolean value) {
        registered = value;
    }

    public Registry getRegistry() {
        return () -> registered;
    }

    public void recordInterceptorInvocation(String className, String methodName, int id, Class<?> interceptorClass) {
        count(interceptorClass.getName() + " " + className + "." + methodName);
    }

    private void count(String key) {
        invocations.computeIfAbsent(key, k -> new AtomicLong()).incrementAndGet();
        if (LOG.isDebugEnabled()) LOG.debug("interceptor called: " + key);
    }

    /** @return the interceptor calls seen so far, by "interceptor class class.method". */
    public Map<String, AtomicLong> getInvocations() {
        return invocations;
    }

    public boolean isLogSenderAvailable() {
        return false;
    }

    public LogSender getLogSender() {
        return null;
    }
}
