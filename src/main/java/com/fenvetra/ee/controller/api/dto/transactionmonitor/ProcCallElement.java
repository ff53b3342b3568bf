/*
 * Call element that also carries an array of ProcCallElementBTData entries. The setter stores the
 * array reference as given, and the getter returns that same reference.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoMarker2
public class ProcCallElement extends CallElement {

	@DtoMarker2
	private static final long serialVersionUID = 1L;

	@DtoMarker2
	private ProcCallElementBTData[] procCallElementBTDataArr;

	public ProcCallElementBTData[] getProcCallElementBTDataArr() {
		return procCallElementBTDataArr;
	}

	public void setProcCallElementBTDataArr(
			ProcCallElementBTData[] procCallElementBTDataArr) {
		this.procCallElementBTDataArr = procCallElementBTDataArr;
	}




}
