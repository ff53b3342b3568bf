/*
 * Serializable record of a long ID, a GUID string, an int count and a long total size. Its getters
 * and setters store and return the values as given, with no checks.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DataFlag;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DataFlag(enabled=true)
@DtoMarker2
public class ProcAllocationElemBTData implements SingularitySerializable {

	/**
	 * A fixed version number keeps serialized instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long btID;
	private String btSnapGUID;
	private int count;
	private long totalSize;
	
	public long getBtID() {
		return btID;
	}
	public void setBtID(long btID) {
		this.btID = btID;
	}

	public String getBtSnapGUID() {
		return btSnapGUID;
	}
	public void setBtSnapGUID(String btSnapGUID) {
		this.btSnapGUID = btSnapGUID;
	}

	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public long getTotalSize() {
		return totalSize;
	}
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
