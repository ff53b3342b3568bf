package com.fenvetra.ee.agent.appagent.services.bciengine;

/** Why a thread's stack was dumped (ThreadDumpException). */
public enum DumpReason {
}
