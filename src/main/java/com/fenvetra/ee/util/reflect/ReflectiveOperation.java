package com.fenvetra.ee.util.reflect;

/** A reflective call the agent records stack traces for. */
public interface ReflectiveOperation {
}
