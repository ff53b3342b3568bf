package com.fenvetra.ee.agent.configuration;

/** A source of configuration, as handed to bounded collections. */
public interface ConfigurationProvider {
}
