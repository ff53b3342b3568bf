/*
 * Error-handling contract for agent code: report a throwable from a caller at a log4j level, and
 * ask whether handling has already happened.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.util.org.apache.log4j.Level;

public interface SafeErrorHandler {
    void safeHandleError(Object caller, Throwable e, Level log4jLevel);
    boolean safeIsHandleErrorAlreadyCalled();
}
