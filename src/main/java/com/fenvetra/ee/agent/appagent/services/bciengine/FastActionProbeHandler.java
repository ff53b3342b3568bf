package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

/** Registers a point and, while in premain, hands it to the engine at once. */
class FastActionProbeHandler implements ProbeHandler {
    public void handle(InterceptorBinder binder, InstrumentationPoint point) {
        binder.registerPoint(point);
    }
}
