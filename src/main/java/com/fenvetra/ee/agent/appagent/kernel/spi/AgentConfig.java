package com.fenvetra.ee.agent.appagent.kernel.spi;

/** Where the agent writes and how it is configured. */
public interface AgentConfig {
    String getLogsDir();

    IConfigManager getConfigManager();
}
