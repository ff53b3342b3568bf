package com.fenvetra.ee.agent.util;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the files named with the logger's file name prefix. */
class PrefixFilenameFilter implements FilenameFilter {
	final RotatingFileLogger owner;

	PrefixFilenameFilter(RotatingFileLogger owner) {
		this.owner = owner;
	}

	public boolean accept(File dir, String name) {
		return name.startsWith(RotatingFileLogger.getBaseName(owner));
	}
}
