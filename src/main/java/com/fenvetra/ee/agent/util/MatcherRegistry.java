package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;

/** The configured "class#method" entries whose invoked objects the diagnostics track; loaded like a {@link MethodRuleRegistry}. */
public class MatcherRegistry extends MethodRuleRegistry {
	public MatcherRegistry(EngineApi engine, Class interceptorClass) {
		super(engine, interceptorClass);
	}
}
