/*
 * Marker interface with no members for a snapshot context.
 */
package com.fenvetra.ee.agent.appagent.services.snapshot;
public interface SnapshotContext {}
