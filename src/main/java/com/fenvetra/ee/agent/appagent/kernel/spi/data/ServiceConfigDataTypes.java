package com.fenvetra.ee.agent.appagent.kernel.spi.data;

/** Kinds of value a service configuration entry holds. */
public enum ServiceConfigDataTypes {
    PROPERTIES
}
