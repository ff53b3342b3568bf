package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.util.Logger2;

/** Writes to the engine's rolling log which points each class was matched by. */
class InstrumentationLog {
    private final Logger2 log;

    InstrumentationLog(Logger2 log) {
        this.log = log;
    }

    void matched(String className, InstrumentationPoint[] points) {
        if (log == null) return;
        StringBuilder line = new StringBuilder(className.replace('/', '.')).append(':');
        for (InstrumentationPoint point : points) line.append(' ').append(point);
        log.info(line.toString());
    }
}
