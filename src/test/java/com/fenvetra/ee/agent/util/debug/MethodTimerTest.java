/*
 * Checks that a start/stop pair on one timer id adds one to the calling thread's count for that id
 * and a positive amount to its total, and that taking a snapshot sets the count back to zero.
 */
package com.fenvetra.ee.agent.util.debug;

import static org.junit.Assert.*;

import org.junit.Test;

public class MethodTimerTest {
	@Test
	public void timerCountsAndSnapshotResets() throws Exception {
		MethodTimer.startTimer(MethodTimer.Id.EUMOnTxBegin);
		// The sleep makes the elapsed time large enough for the total to be above zero.
		Thread.sleep(2);
		MethodTimer.stopTimer(MethodTimer.Id.EUMOnTxBegin);
		int i = MethodTimer.Id.EUMOnTxBegin.ordinal();
		assertEquals(1, MethodTimer.threadCounts.get()[i].value);
		assertTrue(MethodTimer.threadTotals.get()[i].value > 0);
		assertNotNull(MethodTimer.takeSnapshot());
		assertEquals(0, MethodTimer.threadCounts.get()[i].value);
	}
}
