package com.fenvetra.ee.agent.util;

/** A literal part of a {@link PropertyTemplate}, appended to the value so far. */
class SuffixCombiner implements BinaryCombiner {
	private final String text;

	SuffixCombiner(String text) {
		this.text = text;
	}

	public Object combine(Object context, Object prior) {
		return prior != null ? prior.toString() + text : text;
	}
}
