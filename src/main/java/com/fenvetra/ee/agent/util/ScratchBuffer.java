package com.fenvetra.ee.agent.util;

/** A short-lived allocation that a memory monitor makes to churn the heap. */
class ScratchBuffer {
	final byte[] data = new byte[1024];
}
