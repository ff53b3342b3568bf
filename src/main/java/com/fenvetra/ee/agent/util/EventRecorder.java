package com.fenvetra.ee.agent.util;

/** Receives the instances found by an {@link ObjectMonitorTask}. */
public interface EventRecorder {
	void record(Object instance, String className, String fieldName);
}
