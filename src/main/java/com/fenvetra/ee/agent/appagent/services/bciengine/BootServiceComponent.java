package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.kernel.spi.data.DataDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

/** A part the engine sets up at its start when the JVM cannot retransform classes. */
public interface BootServiceComponent {
    void configure(DataDescriptor config);

    void initialize(EngineApi engine);
}
