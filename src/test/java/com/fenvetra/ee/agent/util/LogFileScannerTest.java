/*
 * Writes log lines to temporary files and checks that LogFileScanner counts START and END matches
 * per key and marks a key with an unmatched start as dirty. On a flush, keys whose runs have
 * finished are expected to become excluded in the AgentContext, the entries are cleared and the
 * file is deleted.
 */
package com.fenvetra.ee.agent.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.appagent.services.bciengine.AgentContext;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Pattern;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogFileScannerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void countsStartsAndEndsAndFiltersFinishedKeysAtFlush() throws Exception {
		File log = tmp.newFile("bci.log");
		Files.write(log.toPath(), Arrays.asList("START a.B", "END a.B", "START a.B", "END a.B", "START c.D", "noise"));
		AgentContext context = new AgentContext(null, null, null);
		LogFileScanner scanner = new LogFileScanner(2, 1, context);
		// Each pattern has one capture group, and that group supplies the key, such as "a.B".
		scanner.startPattern = Pattern.compile("START (\\S+)");
		scanner.endPattern = Pattern.compile("END (\\S+)");
		scanner.scan(log, false);
		// a.B has two starts and two ends, so its count is 4 and it is not dirty. c.D has a start
		// only, so it is dirty.
		assertEquals(4, scanner.entries.get("a.B").count);
		assertFalse(scanner.entries.get("a.B").dirty);
		assertTrue(scanner.entries.get("c.D").dirty);
		assertFalse(context.isExcluded("a.B"));
		// A flushing scan excludes the finished a.B but not the dirty c.D, clears all entries and
		// deletes the file.
		scanner.scan(log, true);
		assertTrue(context.isExcluded("a.B"));
		assertFalse(context.isExcluded("c.D"));
		assertTrue(scanner.entries.isEmpty());
		assertFalse(log.exists());
		File again = tmp.newFile("again.log");
		Files.write(again.toPath(), Arrays.asList("START g.H", "END g.H"));
		scanner.scan(again, false);
		scanner.scan(again, false); // every second scan flushes, not only the first time
		assertTrue(context.isExcluded("g.H"));
		File other = tmp.newFile("next.log");
		Files.write(other.toPath(), Arrays.asList("START e.F"));
		// After reset(false), scanning a file with only a start is expected to leave no entries.
		scanner.reset(false);
		scanner.scan(other, false);
		assertTrue(scanner.entries.isEmpty());
	}
}
