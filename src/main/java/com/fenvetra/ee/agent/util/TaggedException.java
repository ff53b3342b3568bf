package com.fenvetra.ee.agent.util;

/** A template that could not be parsed, with the template text; a repeated one was found bad before. */
public class TaggedException extends Exception {
	private static final long serialVersionUID = 1L;
	final String template;
	final boolean repeated;

	public TaggedException(String template, String message) {
		this(template, message, false);
	}

	public TaggedException(String template, String message, boolean repeated) {
		super(message);
		this.template = template;
		this.repeated = repeated;
	}
}
