package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Marks a holder of the engine's named int constants.
 */
public interface EngineConstants
{
}
