package com.fenvetra.ee.agent.appagent.kernel.spi;

/** Marker: names of implementing classes are kept as they are. */
public interface DoNotObfuscate {
}
