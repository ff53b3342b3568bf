/*
 * Holds either a set of instrumentation points or a name, whichever its constructor was given, and
 * reports through hasRules and lacksRules which of the two it carries by testing the rule set for
 * null.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.InstrumentationPoint;

import java.util.Set;

public class MatchTarget {
		private Set<InstrumentationPoint> rules;
		private String name;
		public MatchTarget(final Set<InstrumentationPoint> rules) {
			this.rules = rules;
		}
		public MatchTarget(final String name) {
			this.name = name;
		}

		public Set<InstrumentationPoint> getRules() {
			return rules;
		}

		public String getName() {
			return name;
		}

		/**
		 * A target built with a null rule set also reports no rules.
		 */
		public boolean hasRules() {
			return rules != null;
		}

		public boolean lacksRules() {
			return !hasRules();
		}
	}
