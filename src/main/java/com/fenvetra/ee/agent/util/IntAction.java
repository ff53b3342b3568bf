package com.fenvetra.ee.agent.util;

/**
 * Action version for non-objects.
 */
public interface IntAction {

	void accept(int i);
}
