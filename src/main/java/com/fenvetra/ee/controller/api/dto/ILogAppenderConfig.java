package com.fenvetra.ee.controller.api.dto;

@DataFlag(enabled=true)
public interface ILogAppenderConfig extends SingularitySerializable {
	
	/**
	 * @return the pattern used by the specific appender
	 */
	public String getPatternForAppender(String appenderName);

	public String getFrameworkName();
}
