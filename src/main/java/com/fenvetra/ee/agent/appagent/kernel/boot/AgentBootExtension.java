/*
 * Defines the boot extension's contract. It gives access to the core agent and the boot service
 * provider, install and log directories, JVM traits, boot-phase checks, and registration as the
 * DTD source for logging configuration.
 */
package com.fenvetra.ee.agent.appagent.kernel.boot;

import com.fenvetra.ee.agent.appagent.kernel.spi.JavaAgentCore;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.util.logging.Logger2;

import java.io.File;

public interface AgentBootExtension {
    public JavaAgentCore getJavaAgent();

    public void setJavaAgent(JavaAgentCore javaAgent);

    /**
     * In JavaAgentBootExtension, the directory and logger passed here are kept and used later to
     * open and report on the DTD file.
     */
    public void defineAsDTDProvider(File logDirectory, Logger2 logger);

    public TransactionMonitorAgent getTransactionMonitor();

    public String getInstallDir();

    public String getJavaAgentInstallDir();

    public BootServiceProvider getBootServiceProvider();

    public void setBootServiceProvider(BootServiceProvider serviceProvider);

    /**
     * Looks up a service by the name the provider knows it under.
     */
    public AgentService getServiceForName(String serviceName);

    public boolean isJava18();
    
    public String getDefaultLogDirectory();

    public boolean isDeadlockProneJVM();

    public ClassLoader getJavaAgentClassLoader();

    public boolean isInPreMain();

    public boolean isRunningAtJVMInit();
}
