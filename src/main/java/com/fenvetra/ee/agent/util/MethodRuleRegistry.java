/*
 * Parses a comma-separated list of class-and-method entries into rules and instrumentation points,
 * each sending matched methods to one interceptor class. It then asks the engine to install the
 * new set of points and remove the previous set in a single call. load is synchronized, so
 * concurrent reloads apply one after another and each removes exactly the set that the previous
 * call installed.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.EngineApi;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.NamedMatcher;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Instruments the configured "class#method" entries (comma separated) with one interceptor; load replaces the previous set. */
public class MethodRuleRegistry {
	private final EngineApi engine;
	private final Class interceptorClass;
	final List<TemplateAttribute> rules = new ArrayList<TemplateAttribute>();
	private Set<InstrumentationPoint> points = new HashSet<InstrumentationPoint>();

	public MethodRuleRegistry(EngineApi engine, Class interceptorClass) {
		this.engine = engine;
		this.interceptorClass = interceptorClass;
	}

	public synchronized void load(String config) throws Exception {
		rules.clear();
		Set<InstrumentationPoint> added = new HashSet<InstrumentationPoint>();
		// A null config gives no entries, so every point installed by the previous load is
		// removed.
		for (String entry : config == null ? new String[0] : config.split(",")) {
			String token = entry.trim();
			int pos = token.indexOf(ObjectMonitorTask.SEPARATOR);
			// pos <= 0 rejects entries with no separator (-1) or with the separator first, and the
			// second test rejects it last. Only the first separator splits an entry, so any later
			// one stays in the method part.
			if (pos <= 0 || pos == token.length() - 1)
				continue;
			TemplateAttribute rule = new TemplateAttribute(this, token.substring(0, pos), token.substring(pos + 1));
			rules.add(rule);
			added.add(new InstrumentationPoint(new NamedMatcher(new StringMatch(StringMatchType.EQUALS, rule.name),
					new StringMatch(StringMatchType.EQUALS, rule.value)), interceptorClass));
		}
		// The previous set becomes the removed argument and the new set becomes the added
		// argument; rules was cleared above, so it also holds only this call's entries.
		Set<InstrumentationPoint> removed = points;
		points = added;
		engine.updateInstrumentation(added, removed, false);
	}
}
