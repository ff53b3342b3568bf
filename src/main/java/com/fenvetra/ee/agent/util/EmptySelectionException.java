package com.fenvetra.ee.agent.util;

import java.util.NoSuchElementException;

/** Thrown when an iteration has no more elements. */
public class EmptySelectionException extends NoSuchElementException {
	private static final long serialVersionUID = 1L;
}
