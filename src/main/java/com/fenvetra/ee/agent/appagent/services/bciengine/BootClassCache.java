package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

import java.lang.instrument.Instrumentation;

/** The engine's view of the classes the bootstrap loader has loaded, kept for the engine's helpers. */
public class BootClassCache {
    private final Instrumentation instrumentation;
    private final EngineApi engine;

    BootClassCache(Instrumentation instrumentation, EngineApi engine) {
        this.instrumentation = instrumentation;
        this.engine = engine;
    }
}
