/*
 * Identifies a raw metric by id and name and records how it rolls up over time and across a
 * cluster and how missing values are handled, for Java serialization.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

import java.io.Serializable;

public class RawMetricIdentifier implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private String name;
    private MetricTimeRollupType timeRollupType;
    private MetricClusterRollupType clusterRollupType;
    private MetricHoleHandlingType holeType;
    /**
     * Boxed so that it can be left null, unlike the primitive id, which reads 0 until set.
     */
    private Long liteAlertConfigId;

    public long getId() { return this.id; }
    public void setId(long id) { this.id = id; }
    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
    /**
     * The two rollup types, the hole handling and the alert configuration id can only be written
     * here; no getter reads them back.
     */
    public void setTimeRollupType(MetricTimeRollupType timeRollupType) { this.timeRollupType = timeRollupType; }
    public void setClusterRollupType(MetricClusterRollupType clusterRollupType) { this.clusterRollupType = clusterRollupType; }
    public void setHoleType(MetricHoleHandlingType holeType) { this.holeType = holeType; }
    public void setLiteAlertConfigId(Long liteAlertConfigId) { this.liteAlertConfigId = liteAlertConfigId; }
}
