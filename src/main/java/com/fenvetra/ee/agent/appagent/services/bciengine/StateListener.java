package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * Told of the {@link CacheState} of the method it receives.
 */
public interface StateListener {
    void onStateChanged(CacheState state);
}
