package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.MetricSource;

/** The ASM side's metric source. */
public class AsmMetricSource implements MetricSource {
}
