/*
 * Serializable holder for an array of call elements. Its toString joins the elements, putting
 * before each one a separator string that is built once when the class loads.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoDescriptor(displayName="TransactionMonitor.proto")
public class CallerStack implements SingularitySerializable {

	@DtoMarker2
	private static final long serialVersionUID = 1L;

	@FieldOrder(2)
	private CallElement[] callElements;

	public CallElement[] getCallElements() {
		return callElements;
	}

	public void setCallElements(CallElement[] callElements) {
		this.callElements = callElements;
	}

	/**
	 * Assigned only in the static block below and shared by every instance's toString.
	 */
	private static final String elementSeparator;

	// the separator is stored XOR-masked and unmasked once at class load
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key for each character is picked from a cycle of five by the character's
			// position, so position 7 uses the key for 7 % 5 = 2.
			switch (i % 5) {
				case 0:
					key = 4;
					break;
				case 1:
					key = 124;
					break;
				case 2:
					key = 9;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 121;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		elementSeparator = new String(chars).intern();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(100);

		// callElements must be set before toString is called, because the for-each throws
		// NullPointerException on a null array.
		for (CallElement callElement : callElements) {
			sb.append(elementSeparator).append(callElement);
		}
		// The joined elements follow Object's default text of class name and hash.
		return super.toString() + sb.toString();
	}
}
