package com.fenvetra.ee.agent.configuration;

/** The agent's configuration, as handed to bounded collections. */
public interface AgentConfiguration {
}
