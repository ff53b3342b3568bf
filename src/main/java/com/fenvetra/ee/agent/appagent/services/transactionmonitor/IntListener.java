package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

/**
 * Listener that receives an int value.
 */
public interface IntListener {

	/**
	 * @param triggerValue The received value.
	 */
	void onEvent(int triggerValue);
}
