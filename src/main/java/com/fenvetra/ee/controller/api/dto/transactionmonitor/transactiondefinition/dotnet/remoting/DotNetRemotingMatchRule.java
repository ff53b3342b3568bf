/*
 * Reuses POJOMatchRule for .NET Remoting rules without changing any behavior. It adds only the two
 * constructors and its own serialization id.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

public class DotNetRemotingMatchRule extends POJOMatchRule
{
	/**
	 * A class-specific serialVersionUID, separate from POCOMatchRule's, so the two subclasses
	 * serialize as distinct versions.
	 */
	private static final long serialVersionUID = 7684662647535284257L;


	public DotNetRemotingMatchRule() {
	}

	public DotNetRemotingMatchRule(POJOMatchType type,
			StringMatch classNameMatch, StringMatch[] interfaceNameMatches) {
		// All three values are handed to POJOMatchRule unchanged; no validation happens here.
		super(type, classNameMatch, interfaceNameMatches);
	}
}
