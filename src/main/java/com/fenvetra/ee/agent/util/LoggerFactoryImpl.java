/*
 * A log4j LoggerFactory whose makeNewLoggerInstance returns a new DiagnosticLogger for each
 * requested name.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.util.org.apache.log4j.Logger;
import com.fenvetra.util.org.apache.log4j.spi.LoggerFactory;

public class LoggerFactoryImpl implements LoggerFactory {
    /**
     * Creates a new DiagnosticLogger instance.
     */
    @Override
    public Logger makeNewLoggerInstance(String loggerName)
	{
        return new DiagnosticLogger(loggerName);
	}
}
