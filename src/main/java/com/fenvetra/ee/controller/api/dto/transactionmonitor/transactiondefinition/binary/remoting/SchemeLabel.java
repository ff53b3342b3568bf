package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting;

/**
 * Holds the user visible label of a naming scheme.
 */
class SchemeLabel {
	String label;

	SchemeLabel(String label) {
		super();
		this.label = label;
	}

}
