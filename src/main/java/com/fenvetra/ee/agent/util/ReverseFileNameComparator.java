package com.fenvetra.ee.agent.util;

import java.io.File;
import java.util.Comparator;

/** Orders files by name, oldest time stamp and index first. */
class ReverseFileNameComparator implements Comparator<File> {
	final RotatingFileLogger owner;

	ReverseFileNameComparator(RotatingFileLogger owner) {
		this.owner = owner;
	}

	public int compare(File a, File b) {
		return a.getName().compareTo(b.getName());
	}
}
