package com.fenvetra.ee.util.memory;

/** Told the result of every memory measurement. */
public interface MemoryStatusListener {
    void onMeasured(String name, long bytes, int objects);
}
