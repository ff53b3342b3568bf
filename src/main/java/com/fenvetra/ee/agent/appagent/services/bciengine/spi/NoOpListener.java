/*
 * Both callbacks have empty bodies and never read their arguments, so this listener can be passed
 * wherever a ClassLoaderListener is required.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * A classloader listener that ignores all events.
 */
class NoOpListener implements ClassLoaderListener {
    public void onLoad(final String className, final ClassLoader loader, final InstrumentationPoint point) {
    }

    public void onUnload(final String className, final ClassLoader loader, final InstrumentationPoint point) {
    }

}
