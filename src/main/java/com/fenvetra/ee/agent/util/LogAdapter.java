/*
 * Defines a logging facade: a name, a debug check, debug, error and warn output with a throwable,
 * and logging at a chosen Level.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.util.org.apache.log4j.Level;

public interface LogAdapter
{
	public abstract String getName();
	public abstract boolean isDebugEnabled();
	public abstract void debug(Object message);
	public abstract void debug(Object message, Throwable t);
	public abstract void error(Object message, Throwable t);
	public abstract void warn(Object message, Throwable t);
	public abstract void log(Object message, Throwable t, Level level);
}
