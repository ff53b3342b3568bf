package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Receives the matches found while a method's bytecode is visited.
 */
public interface BytecodeVisitor
{
}
