package com.fenvetra.ee.agent.util;

/** Counts of the stack traces seen for a reflective operation, as kept by a {@link ReflectionCache}. */
public interface StackTraceCounter {
}
