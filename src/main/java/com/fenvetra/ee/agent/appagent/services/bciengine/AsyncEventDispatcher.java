/*
 * Submits class and rule events as tasks to the TimedExecutor supplied at construction, each with
 * a delay of zero seconds. scheduleEvent wraps only the class identity and rule in a task.
 * scheduleDetailedEvent also passes the class context and method descriptor. A logger is built
 * once when the class loads and is shared through the package-level getLogger accessor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassContext;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.ClassIdentity;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.MethodDescriptor;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Rule;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.TimedExecutor;
import com.fenvetra.util.org.apache.log4j.Logger;

public class AsyncEventDispatcher {
	private static final Logger logger;
	private final TimedExecutor scheduler;

	// decode the logger name
	static {
		// The logger name is rebuilt one char at a time: each char is XORed with one of five keys,
		// picked by its position modulo 5, so position 7 uses the case 2 key and position 9 uses
		// the default key.
		char[] byteArray = "".toCharArray();
		char decodingKey;
		int byteArrayLength = byteArray.length;
		for (int iter = 0; iter < byteArrayLength; ++iter) {
			decodingKey = byteArray[iter];
			switch (iter % 5) {
			case 0:
				decodingKey ^= '\034'; // 28
				break;
			case 1:
				decodingKey ^= 'Y'; // 89
				break;
			case 2:
				decodingKey ^= '9'; // 57
				break;
			case 3:
				decodingKey = ((char) (decodingKey ^ 'D')); // 68
				break;
			default:
				decodingKey = ((char) (decodingKey ^ 'i')); // 105
			}
			byteArray[iter] = decodingKey;
		}
		// Interning gives log4j the canonical String instance for the name, so every lookup uses
		// the same key.
		logger = Logger.getLogger(new String(byteArray).intern());
	}

	public AsyncEventDispatcher(TimedExecutor scheduler) {
		this.scheduler = scheduler;
	}

	/**
	 * No method detail is passed here, only the class identity and the rule; the third task
	 * argument is always null.
	 */
	public void scheduleEvent(ClassIdentity identity, Rule rule) {
		scheduler.schedule(new ListenerNotifier(identity, rule, null), 0L, AgentTimeUnit.SECONDS);
	}

	public void scheduleDetailedEvent(ClassIdentity identity, ClassContext classContext, MethodDescriptor methodDescriptor, Rule rule) {
		// Same zero-delay submission as scheduleEvent, but the task also receives the class
		// context and the method descriptor.
		scheduler.schedule(new HandlerInvoker(identity, classContext, methodDescriptor, rule, null), 0L, AgentTimeUnit.SECONDS);
	}

	/**
	 * Package-level access lets other code in this package log through the same static logger
	 * without creating its own.
	 */
	static Logger getLogger() {
		return logger;
	}

}
