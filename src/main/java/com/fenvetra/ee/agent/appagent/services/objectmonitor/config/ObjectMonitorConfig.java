/*
 * Process-wide switch for object monitoring, on by default. The field is volatile, so every thread
 * sees the latest setEnabled value.
 */
package com.fenvetra.ee.agent.appagent.services.objectmonitor.config;

/** Whether object monitoring is switched on. */
public final class ObjectMonitorConfig {
	private static volatile boolean enabled = true;

	private ObjectMonitorConfig() {
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean value) {
		enabled = value;
	}
}
