package com.fenvetra.ee.agent.appagent.utils;

public final class StackOperations {
    private StackOperations() {
    }

    /** Prints the stack trace to standard output, where the boot loggers write. */
    public static void printStackTrace(Throwable t) {
        t.printStackTrace(System.out);
    }
}
