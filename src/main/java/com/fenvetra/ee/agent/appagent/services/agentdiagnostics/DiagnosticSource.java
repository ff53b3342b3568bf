package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

/** A source of diagnostic entries (type only). */
public interface DiagnosticSource {
}
