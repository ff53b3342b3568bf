package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

import java.util.List;

/**
 * Supplies instrumentation points read from a rule definition.
 */
public interface RuleSource
{
    List<InstrumentationPoint> getRules();
}
