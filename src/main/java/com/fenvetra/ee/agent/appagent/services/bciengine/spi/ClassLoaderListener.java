/*
 * Callback pair for a named class being loaded or unloaded by a loader at an instrumentation
 * point.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

public interface ClassLoaderListener {
	public void onLoad(String name, ClassLoader loader, InstrumentationPoint jointPoint) throws LoadException;
	public void onUnload(String name, ClassLoader loader, InstrumentationPoint jointPoint);
}
