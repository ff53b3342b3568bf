/*
 * Plain serializable record of one snapshot's identity and timing. It holds ids for the snapshot,
 * request, application, component and node, a request GUID, local and server start times, elapsed
 * and CPU milliseconds, deep-dive flags, archive state, a summary text and user comments. Each
 * accessor reads or writes a single field with no checks. Range rules live in
 * ProcessSnapshotData.validate, which rejects a negative local start time, a negative CPU time,
 * and any negative time taken except -1.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.UserComment;

@DtoMarker2
public class ProcessSnapshotDataSummary implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    public ProcessSnapshotDataSummary() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public UserComment[] getUserComments() {
        return userComments;
    }

    public void setUserComments(UserComment[] userComments) {
        this.userComments = userComments;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public long getSnapshotRequestID() {
        return snapshotRequestID;
    }

    public void setSnapshotRequestID(long snapshotRequestID) {
        this.snapshotRequestID = snapshotRequestID;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationID) {
        applicationId = applicationID;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentID) {
        applicationComponentId = applicationComponentID;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeID) {
        applicationComponentNodeId = applicationComponentNodeID;
    }

    public long getLocalStartTime() {
        return localStartTime;
    }

    public void setLocalStartTime(long localStartTime) {
        this.localStartTime = localStartTime;
    }

    public long getServerStartTime() {
        return serverStartTime;
    }

    public void setServerStartTime(long serverStartTime) {
        this.serverStartTime = serverStartTime;
    }

    public int getLocalID() {
        return localID;
    }

    public void setLocalID(int localID) {
        this.localID = localID;
    }

    public boolean isHasDeepDiveData() {
        return hasDeepDiveData;
    }

    public void setHasDeepDiveData(boolean hasDeepDiveData) {
        this.hasDeepDiveData = hasDeepDiveData;
    }

    public boolean isHasDeepDiveAllocationData() {
        return hasDeepDiveAllocationData;
    }

    public void setHasDeepDiveAllocationData(boolean hasDeepDiveAllocationData) {
        this.hasDeepDiveAllocationData = hasDeepDiveAllocationData;
    }

    /**
     * Returns an int, unlike the CPU time, which is a long; validate accepts -1 here but no other
     * negative value.
     */
    public int getTimeTakenInMilliSecs() {
        return timeTakenInMilliSecs;
    }

    public void setTimeTakenInMilliSecs(int timeTakenInMilliSecs) {
        this.timeTakenInMilliSecs = timeTakenInMilliSecs;
    }

    public long getCpuTimeTakenInMilliSecs() {
        return cpuTimeTakenInMilliSecs;
    }

    public void setCpuTimeTakenInMilliSecs(long cpuTimeTakenInMilliSecs) {
        this.cpuTimeTakenInMilliSecs = cpuTimeTakenInMilliSecs;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Stored independently; nothing in this class ties this flag to whether call graph data is
     * actually present.
     */
    private boolean hasDeepDiveData;
    private boolean hasDeepDiveAllocationData;
    /**
     * As an int this caps at 2147483647 ms, about 24.8 days.
     */
    private int timeTakenInMilliSecs;
    /**
     * Must be zero or more to pass ProcessSnapshotData.validate.
     */
    private long cpuTimeTakenInMilliSecs;
    private String summary;
    private long id;
    private boolean archived;
    private String requestGUID;
    private long snapshotRequestID;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    /**
     * Must be zero or more to pass validate; serverStartTime below is not checked there.
     */
    private long localStartTime;
    /**
     * Set apart from localStartTime, and neither value is derived from the other here.
     */
    private long serverStartTime;
    private int localID;
    /**
     * No default, so this stays null until setUserComments is called.
     */
    private UserComment userComments[];
}
