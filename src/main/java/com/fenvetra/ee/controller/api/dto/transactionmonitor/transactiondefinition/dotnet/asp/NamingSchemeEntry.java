package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.asp;

/**
 * Naming scheme value together with its aliases
 */
class NamingSchemeEntry {

	String value;
	String[] aliases;
	
	NamingSchemeEntry(String value) {
		this.value = value;
	}
	
	NamingSchemeEntry(String value, String[] aliases) {
		this.value = value;
		this.aliases = aliases;
	}
}
