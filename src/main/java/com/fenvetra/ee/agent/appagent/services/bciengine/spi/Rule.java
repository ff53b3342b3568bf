package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A listener rule that the registry tells of the classes being transformed. */
public interface Rule {
}
