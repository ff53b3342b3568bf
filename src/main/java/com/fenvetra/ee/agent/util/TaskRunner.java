package com.fenvetra.ee.agent.util;

/** Work run by a {@link TaskThread}. */
interface TaskRunner {
	void execute();
}
