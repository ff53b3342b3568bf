/*
 * Kernel service contract that takes diagnostic entries with a raw runtime context map and can
 * flush what it has gathered.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.spi.AgentKernelService;

import java.util.Map;

public interface DiagnosticReporter extends AgentKernelService, DiagnosticSource {
    void report(DiagnosticEntry entry, Map runtimeContext);

    void flush();
}
