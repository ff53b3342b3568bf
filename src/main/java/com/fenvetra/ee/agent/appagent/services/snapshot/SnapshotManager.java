package com.fenvetra.ee.agent.appagent.services.snapshot;

/** Takes the snapshots of transactions; handed to the transaction monitor when it starts. */
public interface SnapshotManager {
}
