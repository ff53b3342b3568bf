package com.fenvetra.ee.agent.util;

public final class StackTraceUtils {
    private StackTraceUtils() {
    }

    /** One line per frame, each starting with a tab. */
    public static String format(StackTraceElement[] frames) {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement frame : frames) {
            sb.append("\n\tat ").append(frame);
        }
        return sb.toString();
    }
}
