package com.fenvetra.ee.agent.appagent.kernel.spi;

/** Told when the agent's services have started. */
public interface AgentLifecycleListener {
}
