/*
 * Forwards each ILogger and LoggingFacade call unchanged to the wrapped log4j-style logger, with
 * one method per level both with and without a throwable. Code written against those interfaces,
 * such as PoolConfiguration.configure, therefore writes through that single logger.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.LoggingFacade;
import com.fenvetra.util.org.apache.log4j.Logger;

/** Presents a log4j logger as a Logger2. */
public class LoggerAdapter implements ILogger, LoggingFacade {
	/**
	 * Protected so that subclasses can call the wrapped logger directly.
	 */
	protected final Logger logger;

	public LoggerAdapter(Logger logger) {
		this.logger = logger;
	}

	public void debug(String msg) { logger.debug(msg); }
	public void debug(String msg, Throwable t) { logger.debug(msg, t); }
	public void info(String msg) { logger.info(msg); }
	public void info(String msg, Throwable t) { logger.info(msg, t); }
	public void warn(String msg) { logger.warn(msg); }
	public void warn(String msg, Throwable t) { logger.warn(msg, t); }
	public void error(String msg) { logger.error(msg); }
	public void error(String msg, Throwable t) { logger.error(msg, t); }
	public void fatal(String msg) { logger.fatal(msg); }
	public void fatal(String msg, Throwable t) { logger.fatal(msg, t); }
	public void trace(String msg) { logger.trace(msg); }
	public void trace(String msg, Throwable t) { logger.trace(msg, t); }
	/**
	 * Callers can check these before building costly messages, as PoolConfiguration.configure does
	 * with isDebugEnabled.
	 */
	public boolean isDebugEnabled() { return logger.isDebugEnabled(); }
	public boolean isInfoEnabled() { return logger.isInfoEnabled(); }
	public boolean isTraceEnabled() { return logger.isTraceEnabled(); }
}
