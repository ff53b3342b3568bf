package com.fenvetra.ee.agent.util;

/** Stands for a class that has not been resolved yet. */
final class UtilityHolder {
	private UtilityHolder() {
	}
}
