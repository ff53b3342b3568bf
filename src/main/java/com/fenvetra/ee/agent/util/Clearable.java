package com.fenvetra.ee.agent.util;

/** Something whose content can be cleared. */
public interface Clearable {
	void clear();
}
