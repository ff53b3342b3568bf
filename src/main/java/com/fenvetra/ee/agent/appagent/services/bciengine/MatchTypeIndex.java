/*
 * Builds, once at class load, a table indexed by POJOMatchType ordinal that gives the four named
 * constants the numbers 1 to 4; every other constant keeps the default 0.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

/**
 * Maps each POJO match type to its switch index.
 */
class MatchTypeIndex
{
	static final int[] matchTypeIndex = new int[POJOMatchType.values().length];
    
	static {
		try {
			// NoSuchFieldError is swallowed, so an enum without this constant leaves its slot at 0
			// instead of failing class initialisation.
			matchTypeIndex[POJOMatchType.MATCHES_CLASS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}

		try {
			matchTypeIndex[POJOMatchType.IMPLEMENTS_INTERFACE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}

		try {
			matchTypeIndex[POJOMatchType.INHERITS_FROM_CLASS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}

		try {
			matchTypeIndex[POJOMatchType.HAS_CLASS_ANNOTATION.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
    }
}
