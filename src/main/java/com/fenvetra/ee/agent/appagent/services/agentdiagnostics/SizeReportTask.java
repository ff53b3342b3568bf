package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

/**
 * Periodically resets the tracked count to the current number of tracked
 * objects and methods.
 */
class SizeReportTask implements ManagedResource {
    /**
     * The service whose method entries are counted
     */
    final AgentDiagnosticsService owner;

    SizeReportTask(AgentDiagnosticsService service) {
        this.owner = service;
    }

    @Override
    public void run() {
        AgentDiagnosticsService.getTrackedCount().set(AgentDiagnosticsService.getRegisteredObjects().size()
                + AgentDiagnosticsService.getFilteredObjects().size()
                + AgentDiagnosticsService.getMethodNames(owner).size());
    }
}
