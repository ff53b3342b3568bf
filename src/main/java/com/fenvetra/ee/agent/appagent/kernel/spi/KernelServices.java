package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationRegistry2;
import com.fenvetra.ee.agent.util.Logger2;
import com.fenvetra.ee.agent.util.RotatingFileLogger;

/** Kernel services the engine asks for: its rolling log, and the switch of its registry. */
public class KernelServices {
    private static final KernelServices INSTANCE = new KernelServices();

    public static KernelServices getInstance() {
        return INSTANCE;
    }

    public Logger2 createLogManager(String logsDir, String fileName) {
        return new RotatingFileLogger(logsDir, fileName);
    }

    public void setEngineEnabled(InstrumentationRegistry2 registry, boolean disabled) {
        registry.setEnabled(disabled);
    }
}
