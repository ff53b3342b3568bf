/*
 * Repeating task that loadConfig schedules. Each run fetches the MemoryTracker bound under
 * MemoryTracker.interceptorId in the fast interceptor registry, which the manager's constructor
 * binds, and has it dump and reset its data.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.FastInterceptorClassRegistryBoot;
import com.fenvetra.ee.util.javaspecific.ManagedResource;

class ConfigReloadTask implements ManagedResource {
    final DiagnosticsConfigManager owner;

    ConfigReloadTask(final DiagnosticsConfigManager owner) {
        this.owner = owner;
    }

    public void run() {

        final MemoryTracker memoryTracker =
                (MemoryTracker)FastInterceptorClassRegistryBoot.getFastInterceptorInstance(
                MemoryTracker.interceptorId);
        memoryTracker.dumpAndReset();
    }

}
