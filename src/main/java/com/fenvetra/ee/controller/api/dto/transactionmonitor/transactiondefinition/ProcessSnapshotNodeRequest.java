/*
 * Carries a snapshot request for one node: a node id, a capture time in seconds and a timestamp,
 * each with a getter and setter, plus a factory that builds a default instance.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoMarker2
public class ProcessSnapshotNodeRequest extends APersistentObject
{
  @DtoMarker2
  private static final long serialVersionUID = 1L;
  @DtoMarker2
  private int captureTimeInSeconds;
  @DtoMarker2
  private long nodeId;
  @DtoMarker2
  private long timestamp;

  public ProcessSnapshotNodeRequest()
  {
  }

  public long getNodeId()
  {
    return this.nodeId;
  }

  public void setNodeId(long nodeId)
  {
    this.nodeId = nodeId;
  }

  public int getCaptureTimeInSeconds()
  {
    return this.captureTimeInSeconds;
  }

  public void setCaptureTimeInSeconds(int captureTimeInSeconds)
  {
    this.captureTimeInSeconds = captureTimeInSeconds;
  }

  public long getTimestamp()
  {
    return this.timestamp;
  }

  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  /**
   * Returns a new instance with capture time 0. nodeId and timestamp are also 0 as field defaults,
   * so the explicit setter call restates a default.
   */
  public static ProcessSnapshotNodeRequest getDefaultValue()
  {
    ProcessSnapshotNodeRequest request = new ProcessSnapshotNodeRequest();
    request.setCaptureTimeInSeconds(0);
    return request;
  }
}
