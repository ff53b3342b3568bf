package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.LogLevel;
import com.fenvetra.util.org.apache.log4j.Level;

/** A message queued by an {@link AsyncLogger}, published to its target or else to its log. */
class PendingLogEvent {
	private final AsyncLogger owner;
	private final String message;
	private final LogLevel level;
	private final Throwable throwable;

	PendingLogEvent(AsyncLogger owner, String message, LogLevel level, Throwable throwable) {
		this.owner = owner;
		this.message = message;
		this.level = level;
		this.throwable = throwable;
	}

	void publish() {
		Level l = Level.toLevel(level.name());
		LogAdapter target = owner.target;
		if (target != null)
			target.log(message, throwable, l);
		else
			owner.log.log(l, message, throwable);
	}
}
