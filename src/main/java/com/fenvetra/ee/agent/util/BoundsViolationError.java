/*
 * Adapts a BoundsState into an error definition of type AGENT_INTERNAL_ERROR. The constructor
 * derives a name from a prefix string plus the state's name, and a message from the state's policy
 * and its text form. Every getter then returns one of these two strings. Matching and error
 * details both work from the same state: matching compares against its toString, and details come
 * from a KeyWrapper built over this error and its state.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.AbstractErrorDefinition;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorIdentity;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.error.common.spi.ErrorType;
import com.fenvetra.ee.util.collections.bounded.BoundsPolicy;

/**
 * Decorator around the Error instance created to report bounded structure violations.
 *
 */
class BoundsViolationError extends AbstractErrorDefinition {

	/**
	 * Built once at class load by decode. Indexes 0 to 2 feed buildMessage, and index 3 prefixes
	 * the error name.
	 */
	private static final String[] strings = {decode(""), decode(""), decode(""), decode("")};

	BoundsState source;
	private final String errorName;
	private final String errorMessage;

	BoundsViolationError(BoundsState source) {
		super(source);
		this.source = source;
		BoundsPolicy policy = source.getPolicy();
		this.errorName = strings[3] + source.getName();
		errorMessage = buildMessage(policy, source);
	}
	
	/**
	 * A WARN_IF_BOUND_EXCEEDED policy gets strings[1], followed by strings[0] only while
	 * verboseFlag is nonzero. Any other policy, null included, gets strings[0] alone. The message
	 * always ends with strings[2] and the state's toString.
	 */
	private static String buildMessage(BoundsPolicy policy, BoundsState source) {
		StringBuilder messageBuilder = new StringBuilder();
		if (policy == BoundsPolicy.WARN_IF_BOUND_EXCEEDED) {
			messageBuilder.append(strings[1]);
			if (AgentRuntimeFlags.verboseFlag != 0) {
				messageBuilder.append(strings[0]);
			}
		} else {
			messageBuilder.append(strings[0]);
		}
		messageBuilder.append(strings[2]+source);
		return messageBuilder.toString();
	}


	@Override
	public ErrorType getErrorType() {
		return ErrorType.AGENT_INTERNAL_ERROR;
	}

	@Override
	public boolean matches(String pattern) {
		// This is plain equality with the state's text, not a pattern match, so a null pattern
		// yields false.
		return source.toString().equals(pattern);
	}

	@Override
	public String getOperationName() {
		return errorName;
	}

	@Override
	public String getHost() {
		return errorMessage;
	}

	@Override
	public ErrorIdentity getErrorDetails() {
		// A fresh KeyWrapper is built on each call.
		return new KeyWrapper(this, source);
	}

	@Override
	public String getMessage() {
		return errorName;
	}

	@Override
	public String getSourceClass() {
		return errorMessage;
	}

	@Override
	public String getSourceMethod() {
		return errorName;
	}

	@Override
	public String getThreadName() {
		return errorName;
	}

	/**
	 * XORs each character with a key picked by its position modulo 5 from a cycle of five keys,
	 * then interns the result.
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 2;
					break;
				case 1:
					key = 33;
					break;
				case 2:
					key = 7;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 90;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
