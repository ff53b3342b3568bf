package com.fenvetra.ee.agent.util;

import java.io.PrintStream;

/** The console stream as it was when the agent started. */
final class ConsoleOutput {
	private static final PrintStream console = System.out;

	private ConsoleOutput() {
	}

	static PrintStream stream() {
		return console;
	}
}
