package com.fenvetra.ee.agent.appagent.kernel.spi;

import java.lang.instrument.Instrumentation;

public interface AgentContext2 extends AgentContext, Agent {
    Instrumentation getInstrumentation();

    /** @return the JVM's object size source. */
    Instrumentation getMemorySource();

    AgentConfig getAgentEnvironment();

    AgentConfig getAgentConfig();

    AgentConfig getServiceContext();

    /** @return the agent's root directory, under which its stores live. */
    String getBaseDirectory();

    /** @return the id of this agent (the application it runs in). */
    String getAgentId();
}
