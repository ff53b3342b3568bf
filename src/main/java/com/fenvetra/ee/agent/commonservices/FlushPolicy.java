package com.fenvetra.ee.agent.commonservices;

public interface FlushPolicy
{

    /**
     * Returns true if the given pending batch may be dropped from the pending queue.
     */
    public boolean isExpired(EventBatch batch);

    /**
     * Returns true if a still pending batch should be reported as backed up.
     */
    public boolean isBacklogFull();

}
