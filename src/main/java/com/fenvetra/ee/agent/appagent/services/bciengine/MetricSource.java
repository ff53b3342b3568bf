package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Marks the engine's source of bytecode-level metrics. */
public interface MetricSource {
}
