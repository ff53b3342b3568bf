/*
 * Serializable record of a long ID, a GUID string, an int count and a long total time. Each field
 * is marked DtoMarker2, and the plain getters and setters store the values unchanged.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoMarker2
public class ProcCallElementBTData implements SingularitySerializable {

	@DtoMarker2
	private long btID;
	@DtoMarker2
	private String btSnapGUID;
	@DtoMarker2
	private int count;
	@DtoMarker2
	private long totalTime;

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

	public long getTotalTime() {
		return totalTime;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}






}
