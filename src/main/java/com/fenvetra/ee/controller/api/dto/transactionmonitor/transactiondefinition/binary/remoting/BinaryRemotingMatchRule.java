/*
 * A match rule for binary remoting that adds no fields or behaviour of its own and hands every
 * constructor argument unchanged to the POJO match rule it extends.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class BinaryRemotingMatchRule extends POJOMatchRule {

	private static final long serialVersionUID = 5623485081663337213L;

	public BinaryRemotingMatchRule() {
		super();
	}

	/**
	 * Type, string match and match array go to the parent in the same order, so this class keeps
	 * whatever rules the parent applies to them.
	 */
	public BinaryRemotingMatchRule(
			POJOMatchType type,
			StringMatch stringMatch, StringMatch[] matches) {
		super(type, stringMatch, matches);
	}

	
}
