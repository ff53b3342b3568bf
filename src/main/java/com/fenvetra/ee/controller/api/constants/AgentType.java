package com.fenvetra.ee.controller.api.constants;

/**
 * Kind of agent a configuration applies to.
 */
public enum AgentType
{
}
