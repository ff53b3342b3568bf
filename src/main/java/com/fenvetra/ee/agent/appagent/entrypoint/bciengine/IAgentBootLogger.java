package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Logging available on the boot path, before the agent's log4j is set up. */
public interface IAgentBootLogger {
    void warn(String message);

    void warn(String message, Throwable t);
}
