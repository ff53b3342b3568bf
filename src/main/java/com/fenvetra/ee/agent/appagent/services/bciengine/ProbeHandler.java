package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

/** What an InterceptorRegistrar does with each point of its binding set. */
interface ProbeHandler {
    void handle(InterceptorBinder binder, InstrumentationPoint point);
}
