package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

/** The engine's default boot part: it keeps the configuration and the engine it was started with. */
public class DefaultBootComponent implements BootServiceComponent {
    private DataDescriptor config;
    private EngineApi engine;

    public void configure(DataDescriptor config) {
        this.config = config;
    }

    public void initialize(EngineApi engine) {
        this.engine = engine;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + (config != null ? "[" + config.getId() + "]" : "");
    }
}
