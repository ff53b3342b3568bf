package com.fenvetra.ee.agent.util;

/**
 * Listener notified with a time range.
 */
public interface TimeRangeListener {

    /**
	 * Notifies the listener of a time range.
	 * @param startTime Start time of the range.
	 * @param endTime End time of the range.
	 */
	void onRange(long startTime, long endTime);
}
