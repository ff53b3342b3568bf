/*
 * Holds an array of log appender configs. The setter keeps the array as passed, and the getter
 * returns that same array.
 */
package com.fenvetra.ee.controller.api.dto;

@DataFlag(enabled = true)
public class LogAnalyticsConfig implements SingularitySerializable {

	private static final long serialVersionUID = 1L;
	
	private ILogAppenderConfig[] logAppenderConfigs;

	public ILogAppenderConfig[] getLogAppenderConfigs() {
		return logAppenderConfigs;
	}

	public void setLogAppenderConfigs(ILogAppenderConfig[] logAppenderConfigs) {
		this.logAppenderConfigs = logAppenderConfigs;
	}
}
