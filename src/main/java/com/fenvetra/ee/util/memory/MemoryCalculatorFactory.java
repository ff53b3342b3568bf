package com.fenvetra.ee.util.memory;

public final class MemoryCalculatorFactory {
    private MemoryCalculatorFactory() {
    }

    /** SIMPLE measures the object alone, ADVANCED everything reachable from it. */
    public enum CalculatorType {
        SIMPLE, ADVANCED
    }
}
