package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.CurrentThreadHandle;

/** Stack traces of the current thread. */
final class StackTraces {
	private StackTraces() {
	}

	static StackTraceElement[] getStackTrace(CurrentThreadHandle handle) {
		return handle.getStackTrace();
	}
}
