/*
 * Covers three logger utilities. RotatingFileLogger buffers lines until it has a directory, then
 * writes and rolls files. ThrottledLogger is limited by a static budget and sends debug messages
 * as INFO. AsyncLogger delivers messages to a LogAdapter from another thread.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import com.fenvetra.util.org.apache.log4j.Level;
import com.fenvetra.util.org.apache.log4j.Logger;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void rotatingLoggerBuffersThenWritesAndRolls() throws Exception {
		File dir = tmp.newFolder("logs");
		// No directory is set yet, so the line and the exception are held in memory until openIn.
		RotatingFileLogger log = new RotatingFileLogger(null, "bci");
		log.open();
		log.writeLine("buffered", true);
		log.error(new IllegalStateException("early failure"));
		// Size limits of 10 are smaller than the written text, so rollOverIfNeeded returns true.
		// It passes one rolled file, holding the buffered line and the exception text, to the
		// scanner, and two files remain in the directory.
		log.setMaxFileSize(10);
		log.setMaxTotalSize(10);
		log.setMaxFileCount(3);
		final List<File> rolled = new ArrayList<File>();
		log.setScanner(new FileVisitor() { public void scan(File f, boolean r) { rolled.add(f); } });
		log.openIn(dir.getPath());
		log.log("first line");
		assertTrue(log.rollOverIfNeeded());
		assertEquals(1, rolled.size());
		String first = new String(java.nio.file.Files.readAllBytes(rolled.get(0).toPath()));
		assertTrue(first.contains("buffered") && first.contains("IllegalStateException: early failure"));
		assertEquals(2, dir.listFiles().length);
	}

	@Test
	public void throttledLoggerSendsDebugAsInfoWithinBudget() {
		Logger l = Logger.getLogger("throttle.test");
		l.setLevel(Level.INFO);
		final List<String> out = new ArrayList<String>();
		l.addAppender(new com.fenvetra.util.org.apache.log4j.AppenderSkeleton() {
			protected void append(com.fenvetra.util.org.apache.log4j.spi.LoggingEvent e) { out.add(e.getLevel() + ":" + e.getMessage()); }
			public void close() { }
			public boolean requiresLayout() { return false; }
		});
		int old = ThrottledLogger.getLimit();
		// The limit is static, so it is restored in finally. With a limit of 5, three debug calls
		// are expected to produce two outputs, the first being "abcd" at INFO.
		ThrottledLogger.setLimit(5);
		try {
			ThrottledLogger t = new ThrottledLogger(l);
			t.debug("abcd");
			t.debug("efgh");
			t.debug("ijkl");
		} finally {
			ThrottledLogger.setLimit(old);
		}
		assertEquals("INFO:abcd", out.get(0));
		assertEquals(2, out.size());
	}

	@Test
	public void asyncLoggerPublishesToTarget() throws Exception {
		final List<String> got = new ArrayList<String>();
		final Object done = new Object();
		LogAdapter target = new LogAdapter() {
			public String getName() { return "t"; }
			public boolean isDebugEnabled() { return true; }
			public void debug(Object m) { }
			public void debug(Object m, Throwable t) { }
			public void error(Object m, Throwable t) { }
			public void warn(Object m, Throwable t) { }
			public void log(Object m, Throwable t, Level level) {
				synchronized (done) { got.add(level + ":" + m); done.notifyAll(); }
			}
		};
		AsyncLogger log = new AsyncLogger(Logger.getLogger("async.test"), target);
		// The lock is held while warn is called. Each wait of up to 100 ms releases it so the
		// adapter can add and notify. The loop ends on the first message or after 3 seconds.
		synchronized (done) {
			log.warn("hello");
			long end = System.currentTimeMillis() + 3000;
			while (got.isEmpty() && System.currentTimeMillis() < end) done.wait(100);
		}
		assertEquals("WARN:hello", got.get(0));
	}
}
