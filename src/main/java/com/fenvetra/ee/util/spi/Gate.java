package com.fenvetra.ee.util.spi;

public interface Gate {
    void start();
    void stop();
    Latch getLatch();
}
