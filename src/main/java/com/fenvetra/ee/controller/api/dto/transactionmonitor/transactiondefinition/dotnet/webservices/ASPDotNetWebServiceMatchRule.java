package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.webservices;

import com.fenvetra.ee.controller.api.dto.DtoMarker;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices.WebServiceMatchRule;

public class ASPDotNetWebServiceMatchRule extends WebServiceMatchRule
{
	public ASPDotNetWebServiceMatchRule() {}

	private static final @DtoMarker long serialVersionUID = 6677265053565152816L;
}
