package com.fenvetra.ee.agent.appagent.kernel.bootimpl;

/** A thread's dispatch guard: the id of the method being dispatched, zero when none. */
final class Counter {
    private int value;

    int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }

    boolean isNonZero() {
        return value != 0;
    }

    void reset() {
        value = 0;
    }

    void setMax() {
        value = Integer.MAX_VALUE;
    }
}
