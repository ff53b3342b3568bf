package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * State of a lazily analysed method: whether it is simple, and its descriptor and body checksums.
 */
public interface CacheState {
    boolean isExpired();

    long getLastAccessTime();

    long getCreatedTime();
}
