/*
 * Dumps and resets the shared task counters: each run prints a header line, then swaps every
 * counter from TaskCounter.getCounts() to zero and prints its key with the count it held, skipping
 * counters that were zero.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

final class CounterDumpTask extends TimerTask {

	@Override
	public final void run() {
		boolean stopIt = AgentRuntimeFlags.Pi;

		System.out.println(strings[2]);

		for (Map.Entry<String, AtomicInteger> counter: 
			TaskCounter.getCounts().entrySet()) {

			// getAndSet reads and zeroes in one atomic step, so increments made during the dump
			// are counted in the next run rather than lost.
			int counterValue = counter.getValue().getAndSet(0);

			if (counterValue != 0) {
				System.out.println(strings[1] + counter.getKey() + strings[0] + counterValue);
			}
			if (stopIt) {
				break;
			}
		}
	}

	private static final int[] KEY = { 126, 64, 84, 91, 70 };

	private static final String[] strings = new String[] { decode(""), decode(""), decode("") };

	/**
	 * Decodes an XOR-masked string literal.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ KEY[i % KEY.length]);
		}
		return new String(chars).intern();
	}
}
