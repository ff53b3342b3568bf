/*
 * Creates the queues used with the transaction monitor. It returns a BoundedConcurrentQueue typed
 * as ConcurrentLinkedQueue, so callers only depend on the standard type.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.TransactionMonitorAgent;
import com.fenvetra.ee.util.collections.bounded.BoundedConcurrentQueue;

import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueFactory {
	

	public static <T> ConcurrentLinkedQueue<T> newQueue(int maxQueueSize, String queueName,
	                                                    String queueDisplayName,
		                                                TransactionMonitorAgent transactionMonitorAgent) {
		// All four arguments go unchanged to BoundedConcurrentQueue, which must extend
		// ConcurrentLinkedQueue for this return to compile.
		return new BoundedConcurrentQueue<T>(maxQueueSize, queueName, queueDisplayName, transactionMonitorAgent);
	}
}
