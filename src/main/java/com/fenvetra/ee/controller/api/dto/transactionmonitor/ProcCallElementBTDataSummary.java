/*
 * Serializable pairing of a long ID with an array of GUID strings. It also holds a public string
 * constant that is built once at class load and shared by all users.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoMarker2
public class ProcCallElementBTDataSummary implements SingularitySerializable {
	@DtoMarker2
	private static final long serialVersionUID = 1L;

	@DtoMarker2
	private long btId;

	@DtoMarker2
	private String[] guidArr;

	/**
	 * Assigned only in the static block below, so the value is set before any other code can read
	 * it.
	 */
	@DtoMarker2
	public static final String ALL_OTHER_CALLS;

	// the constant is stored XOR-masked and unmasked once at class load
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key cycles through five values according to the character's position.
			switch (i % 5) {
				case 0:
					key = 17;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 24;
					break;
				default:
					key = 114;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		ALL_OTHER_CALLS = new String(chars).intern();
	}

	public long getBtId() {
		return btId;
	}

	public void setBtId(long btId) {
		this.btId = btId;
	}

	public String[] getGuidArr() {
		return guidArr;
	}

	public void setGuidArr(String[] guidArr) {
		this.guidArr = guidArr;
	}


}
