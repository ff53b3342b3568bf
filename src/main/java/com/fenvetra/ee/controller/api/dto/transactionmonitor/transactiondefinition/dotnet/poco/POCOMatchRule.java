/*
 * Gives POCO rules the matching fields and behavior of POJOMatchRule unchanged, adding only
 * constructors and a separate serialization id.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class POCOMatchRule extends POJOMatchRule
{
	/**
	 * A fixed serialVersionUID keeps serialized instances readable across rebuilds while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 2154805662008849759L;

	public POCOMatchRule(POJOMatchType type, StringMatch classNameMatch,
			StringMatch[] interfaceNameMatches) {
		super(type, classNameMatch, interfaceNameMatches);
	}

	/**
	 * The no-argument constructor implicitly calls POJOMatchRule's no-argument constructor, so
	 * fields start at whatever defaults that constructor sets.
	 */
	public POCOMatchRule() {
	}

	}
