package com.fenvetra.ee.agent.appagent.services.transactionmonitor.common;

/**
 * Since in some cases it's not useful to report certain exceptions (like some pointless NPEs),
 * this if a filter for all exceptions thrown in the agent that's able to decide whether this
 * particular exception needs to be reported.
 */
public class ThrowableFilter {

    /**
     * Accepts an exception and decides if it needs to be reported or not.
     *
     * @return <code>true</code> if the exception should be reported, <code>false</code>
     *         otherwise
     */
    @SuppressWarnings("unused")
    public static boolean isReportable(Throwable t) {
        //for now we accept everything
        return true;
    }
}
