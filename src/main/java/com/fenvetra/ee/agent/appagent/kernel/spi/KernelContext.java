/*
 * Holds one agent-wide context in a static volatile field that setInstance replaces and
 * getInstance reads, null until set. Each context carries the configuration and install root given
 * at construction. It also holds a per-thread exit point type, which getExitPointType reads for
 * the calling thread only.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;

/** The kernel's agent-wide state: configuration, install root, the current thread's exit point type. */
public class KernelContext {
    private static volatile KernelContext instance;
    private final AgentConfig config;
    private final String rootDir;
    private final ThreadLocal<TransactionExitPointType> exitPointType = new ThreadLocal<>();

    public KernelContext(AgentConfig config, String rootDir) {
        this.config = config;
        this.rootDir = rootDir;
    }

    public static KernelContext getInstance() {
        return instance;
    }

    public static void setInstance(KernelContext context) {
        instance = context;
    }

    public AgentConfig getConfig() {
        return config;
    }

    public String getRootDir() {
        return rootDir;
    }

    public TransactionExitPointType getExitPointType() {
        return exitPointType.get();
    }
}
