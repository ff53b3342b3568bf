package com.fenvetra.ee.controller.api.dto;

/**
 * Log appender configuration of a logging framework: the pattern of each appender.
 */
public abstract class ALogAppenderConfig implements ILogAppenderConfig
{
    private static final long serialVersionUID = 1L;

    private NameValuePair[] appenderPatterns;

    public String getPatternForAppender(String appenderName)
    {
        return NameValuePair.safeGetValueByName(appenderPatterns, appenderName);
    }
}
