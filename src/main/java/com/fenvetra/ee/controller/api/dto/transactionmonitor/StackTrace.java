/*
 * Carries one stack trace record: an application diagnostic data id and name, plus an exception
 * message. The FieldOrder numbers 2 to 4 give each field a fixed position for the descriptor named
 * in DtoDescriptor. CAUSE_MESSAGE_DELIMITER is a public constant that is built once when the class
 * loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoDescriptor(displayName = "TransactionMonitor.proto")
public class StackTrace implements SingularitySerializable {

	@com.fenvetra.ee.controller.api.dto.DtoMarker2
	private static final long serialVersionUID = 0x1L;

	public StackTrace() {
	}

	/**
	 * Leaves applicationDiagnosticDataName null; only the id and message are set.
	 */
	public StackTrace(long applicationDiagnosticDataId, String exceptionMessage) {
		setApplicationDiagnosticDataId(applicationDiagnosticDataId);
		setExceptionMessage(exceptionMessage);
	}

	public long getApplicationDiagnosticDataId() {
		return applicationDiagnosticDataId;
	}

	public void setApplicationDiagnosticDataId(long applicationDiagnosticDataId) {
		this.applicationDiagnosticDataId = applicationDiagnosticDataId;
	}

	public String getApplicationDiagnosticDataName() {
		return applicationDiagnosticDataName;
	}

	public void setApplicationDiagnosticDataName(
			String applicationDiagnosticDataName) {
		this.applicationDiagnosticDataName = applicationDiagnosticDataName;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	/**
	 * Positions 2 to 4 are in use, so any new field needs a distinct number.
	 */
	@FieldOrder(2)
	private long applicationDiagnosticDataId;
	@FieldOrder(3)
	private String applicationDiagnosticDataName;
	@FieldOrder(4)
	private String exceptionMessage;
	@DtoMarker2
	public static final String CAUSE_MESSAGE_DELIMITER;

	// Decodes the delimiter with a five-character XOR key.
	static {
		char chars[] = "".toCharArray();
		int i = chars.length;
		for (int j = 0; j < (i = chars.length); j++)
			chars[j] = (char) (chars[j] ^ "\ts?3L".charAt(j % 5));

		CAUSE_MESSAGE_DELIMITER = (new String(chars)).intern();
	}
}
