package com.fenvetra.ee.agent.util;

/** Tag of the {@link ResetTask} constructor open to the package. */
final class ResetTaskAccess {
	private ResetTaskAccess() {
	}
}
