package com.fenvetra.ee.agent.appagent.kernel.spi;

import java.lang.instrument.Instrumentation;

public interface AgentContext2 extends AgentContext, Agent {
    Instrumentation getInstrumentation();

    /** @return the JVM's object size source. */
    Instrumentation getMemorySource();

    AgentConfig getAgentEnvironment();

    AgentConfig getAgentConfig();

    AgentConfig getServiceContext();
}
