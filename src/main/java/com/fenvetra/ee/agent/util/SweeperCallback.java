package com.fenvetra.ee.agent.util;

/** Called by the cache sweeper after each expiry pass. */
public interface SweeperCallback {
	void flush();
}
