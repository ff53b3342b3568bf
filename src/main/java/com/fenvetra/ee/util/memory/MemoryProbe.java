package com.fenvetra.ee.util.memory;

import com.fenvetra.ee.util.logging.Logger2;

import java.lang.instrument.Instrumentation;

/** Owns the memory measurement of the agent's diagnostics and the calculator type it uses. */
public class MemoryProbe {
    private final MemoryInfo info;

    public MemoryProbe(Instrumentation inst, Logger2 log, MemoryCalculatorFactory.CalculatorType type) {
        this.info = new MemoryInfo(inst, log, type);
    }

    public MemoryInfo getMemoryInfo() {
        return info;
    }

    public void setCalculatorType(MemoryCalculatorFactory.CalculatorType type) {
        info.type = type;
    }
}
