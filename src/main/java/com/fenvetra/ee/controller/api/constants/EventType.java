package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of event reported by the agent.
 */
public enum EventType
{
    AGENT_EVENT
}
