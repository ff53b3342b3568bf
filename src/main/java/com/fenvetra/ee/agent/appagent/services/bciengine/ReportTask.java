package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Marks the package-private construction of AtomicCounters. */
final class ReportTask {
    private ReportTask() {
    }
}
