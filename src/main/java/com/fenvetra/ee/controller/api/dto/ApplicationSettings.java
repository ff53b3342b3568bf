package com.fenvetra.ee.controller.api.dto;

/**
 * Application-wide account settings
 */
public class ApplicationSettings
{
	@DataFlag(hidden = true)
    private ApplicationType[] applicationTypes;
    private boolean autoStart;
    private boolean verbose;
    private boolean sendEvents;
    private boolean collectStats;
    private boolean debug;
    private int pollInterval;


    /**
     * Standard getter for property 'applicationTypes'
     *
     * @return The applicationTypes to return.
     */
    public ApplicationType[] getApplicationTypes()
    {
        return applicationTypes;
    }

    /**
     * Standard setter for property 'applicationTypes'
     *
     * @param applicationTypes The applicationTypes to set.
     */
    public void setApplicationTypes(ApplicationType[] applicationTypes)
    {
        this.applicationTypes = applicationTypes;
    }

    /**
     * Getter for property 'autoStart'.
     *
     * @return Value for property 'autoStart'.
     */
    public boolean isAutoStart()
    {
        return autoStart;
    }

    /**
     * Setter for property 'autoStart'.
     *
     * @param autoStart Value to set for property 'autoStart'.
     */
    public void setAutoStart(boolean autoStart)
    {
        this.autoStart = autoStart;
    }

    /**
     * Getter for property 'verbose'.
     *
     * @return Value for property 'verbose'.
     */
    public boolean isVerbose()
    {
        return verbose;
    }

    /**
     * Setter for property 'verbose'.
     *
     * @param verbose Value to set for property 'verbose'.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Getter for property 'sendEvents'.
     *
     * @return Value for property 'sendEvents'.
     */
    public boolean isSendEvents()
    {
        return sendEvents;
    }

    /**
     * Setter for property 'sendEvents'.
     *
     * @param sendEvents Value to set for property 'sendEvents'.
     */
    public void setSendEvents(boolean sendEvents)
    {
        this.sendEvents = sendEvents;
    }

    /**
     * Getter for property 'collectStats'.
     *
     * @return Value for property 'collectStats'.
     */
    public boolean isCollectStats()
    {
        return collectStats;
    }

    /**
     * Setter for property 'collectStats'.
     *
     * @param collectStats Value to set for property 'collectStats'.
     */
    public void setCollectStats(boolean collectStats)
    {
        this.collectStats = collectStats;
    }

    /**
     * Getter for property 'debug'.
     *
     * @return Value for property 'debug'.
     */
    public boolean isDebug()
    {
        return debug;
    }

    /**
     * Setter for property 'debug'.
     *
     * @param debug Value to set for property 'debug'.
     */
    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    /**
     * Getter for property 'pollInterval'.
     *
     * @return Value for property 'pollInterval'.
     */
    public int getPollInterval()
    {
        return pollInterval;
    }

    /**
     * Setter for property 'pollInterval'.
     *
     * @param pollInterval Value to set for property 'pollInterval'.
     */
    public void setPollInterval(int pollInterval)
    {
        this.pollInterval = pollInterval;
    }
}
