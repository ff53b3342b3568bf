package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A holder of instrumentation rules (type only). */
public interface InstrumentationRegistry {
}
