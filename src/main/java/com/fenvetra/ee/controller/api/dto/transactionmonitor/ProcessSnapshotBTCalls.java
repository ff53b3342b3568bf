/*
 * Holds call statistics for one BT id within a process snapshot: a call count, an average response
 * time and a total time, all longs with plain accessors and default serialization. Nothing here
 * keeps avgRespTime equal to totalTime divided by count; callers set each value separately.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoMarker2
public class ProcessSnapshotBTCalls implements SingularitySerializable {
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private static final long serialVersionUID = 0x1L;

    public ProcessSnapshotBTCalls() {
    }

    public long getBtID() {
        return btID;
    }

    public void setBtID(long btid) {
        btID = btid;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getAvgRespTime() {
        return avgRespTime;
    }

    public void setAvgRespTime(long avgRespTime) {
        this.avgRespTime = avgRespTime;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private long btID;
    /**
     * Long counter; the class applies no range check, so zero or negative values are stored as
     * given.
     */
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private long count;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private long avgRespTime;
    @com.fenvetra.ee.controller.api.dto.DtoMarker2
    private long totalTime;
}
