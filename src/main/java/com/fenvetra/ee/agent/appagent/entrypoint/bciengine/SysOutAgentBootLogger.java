/*
 * Writes warnings to standard output; the two-argument warn also prints the stack trace through
 * StackOperations when a throwable is given, and skips it for null.
 */
package com.fenvetra.ee.agent.appagent.entrypoint.bciengine;

import com.fenvetra.ee.agent.appagent.utils.StackOperations;

/** Boot logger that writes warnings to standard output. */
public class SysOutAgentBootLogger implements IAgentBootLogger {
    public void warn(String message, Throwable t) {
        System.out.println(message);
        if (t != null) {
            StackOperations.printStackTrace(t);
        }
    }

    public void warn(String message) {
        System.out.println(message);
    }
}
