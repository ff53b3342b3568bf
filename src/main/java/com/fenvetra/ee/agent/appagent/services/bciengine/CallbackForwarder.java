package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

/** Registers a point; the binder's apply hands it to the engine. */
class CallbackForwarder implements ProbeHandler {
    public void handle(InterceptorBinder binder, InstrumentationPoint point) {
        binder.register(point);
    }
}
