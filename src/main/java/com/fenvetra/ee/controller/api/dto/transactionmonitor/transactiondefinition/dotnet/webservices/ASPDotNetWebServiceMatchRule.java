/*
 * Supplies the ASP.NET web service rule type by extending WebServiceMatchRule with no added fields
 * or behavior, only a constructor and its own serialization id.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

public class ASPDotNetWebServiceMatchRule extends WebServiceMatchRule
{
	public ASPDotNetWebServiceMatchRule() {}

	/**
	 * The fixed value keeps serialized instances compatible across rebuilds.
	 */
	private static final @DtoMarker2 long serialVersionUID = 6677265053565152816L;
}
