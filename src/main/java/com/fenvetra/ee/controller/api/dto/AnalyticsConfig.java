/*
 * Carries the time the Application Analytics configuration was last updated, together with a log
 * analytics configuration, through plain getters and setters.
 */
package com.fenvetra.ee.controller.api.dto;

@DataFlag(enabled = true)
public class AnalyticsConfig implements SingularitySerializable
{
    private static final long serialVersionUID = 1l;

    /**
     * Time stamp with which the Application Analytics configuration was last updated.
     */
    private long analyticsConfigTimestmap ;

    /**
     * Stored by reference with no copy, and it may be null, since the setter does not check its
     * argument.
     */
    private LogAnalyticsConfig logAnalyticsConfig;


	public long getAnalyticsConfigTimestmap() {
		return analyticsConfigTimestmap;
	}

	public void setAnalyticsConfigTimestmap(long analyticsConfigTimestmap) {
		this.analyticsConfigTimestmap = analyticsConfigTimestmap;
	}

	public LogAnalyticsConfig getLogAnalyticsConfig() {
		return logAnalyticsConfig;
	}

	public void setLogAnalyticsConfig(LogAnalyticsConfig logAnalyticsConfig) {
		this.logAnalyticsConfig = logAnalyticsConfig;
	}




}
