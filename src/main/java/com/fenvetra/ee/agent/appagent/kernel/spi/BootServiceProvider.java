package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AgentInternalErrorDefinition;
import com.fenvetra.ee.agent.util.LogAdapter;

/** What the kernel offers the boot path: services by name and the agent-wide callbacks. */
public interface BootServiceProvider {
    AgentService getService(String serviceName);

    TransactionMonitorAgent getTransactionMonitor();

    boolean isInPreMain();

    boolean isRunningAtJVMInit();

    SafeErrorHandler createErrorHandler(LogAdapter log);

    void reportError(AgentInternalErrorDefinition error);

    void afterInterceptor(MethodExecutionEnvironment environment);

    Registry getRegistry();

    void recordInterceptorInvocation(String className, String methodName, int id, Class<?> interceptorClass);

    boolean isLogSenderAvailable();

    LogSender getLogSender();

    /** The agent's registration with the controller. */
    interface Registry {
        boolean isRegistered();
    }

    /** Forwards log events to the controller. */
    interface LogSender {
        void sendLogEvent(String level, Object message, Throwable t);
    }
}
