package com.fenvetra.ee.agent.util;

import java.io.IOException;

/**
 * The instrumentation log: a rolling log file with its size limits and a scanner told of each rolled file.
 */
public interface Logger2 {
	void open() throws IOException;
	void setMaxFileSize(long size);
	void setMaxTotalSize(long size);
	void setMaxFileCount(int count);
	void setScanner(FileVisitor scanner);
	void log(String text);
	void report(String text);
	void debug(String text);
	void info(String text);
	void warn(String text);
	void error(Throwable t);
	void logException(Throwable t);

	/** Notes a type found in a method's code, at the given line. */
	default void record(String owner, String method, String type, int level, int line) {
		info(owner.replace('/', '.') + '.' + method + ':' + line + ' ' + type);
	}
}
