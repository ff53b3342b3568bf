package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

/** Method ids (below 5000) whose interception is switched off where classes cannot be retransformed. */
public final class BreakTracker {
    public static final boolean[] BREAKER_ARRAY = new boolean[5000];

    private BreakTracker() {
    }
}
