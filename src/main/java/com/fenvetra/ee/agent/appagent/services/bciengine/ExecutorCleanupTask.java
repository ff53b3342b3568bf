package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

/** Ends the background transformation pool once its period after the start is over. */
class ExecutorCleanupTask implements ManagedResource {
    private final TransformationService service;

    ExecutorCleanupTask(TransformationService service) {
        this.service = service;
    }

    public void run() {
        service.setEnabled(false);
    }
}
