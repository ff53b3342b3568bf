package com.fenvetra.ee.agent.util;

import java.io.File;

/**
 * Callback that receives a discovered {@link File} and a <code>deleteAfterScan</code> flag.
 */
public interface FileVisitor
{
	public void scan(File file, boolean deleteAfterScan);
}
