/*
 * A SafeErrorHandler that discards every reported error and never records that it was called.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.agentdiagnostics.SafeErrorHandler;
import com.fenvetra.util.org.apache.log4j.Level;

class NoOpErrorHandler implements SafeErrorHandler
{
    @Override
    public void safeHandleError(Object category, Throwable t, Level level)
    {
        //Do nothing
    }

    @Override
    public boolean safeIsHandleErrorAlreadyCalled()
    {
        // Always false, because safeHandleError keeps no state.
        return false;
    }
}
