package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/**
 * Marker type for the package-visible LoadedClassRegistry constructor.
 */
class Marker2 {
}
