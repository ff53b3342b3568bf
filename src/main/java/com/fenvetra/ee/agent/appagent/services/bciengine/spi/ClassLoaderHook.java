package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A class the engine generates for a loader (the stub classes of the analysis package). */
public interface ClassLoaderHook {
}
