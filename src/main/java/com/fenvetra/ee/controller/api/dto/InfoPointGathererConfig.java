/*
 * Carries a method definition, an array of metric definitions and a JSON string, and builds copies
 * of itself. The public deepCopy keeps the current application id. The protected overload copies
 * into a caller-supplied target under any application id.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal representation of the information point gatherer config.
 */
@DtoDescriptor
public class InfoPointGathererConfig extends AAppConfigObject implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private POJOMethodDefinition methodDefinition;

    @FieldOrder(3)
    private InfoPointMetricDefinition[] metricDefinitions;

    @DtoMarker2
    private String jsonDefinition;

    public InfoPointGathererConfig deepCopy() {
        InfoPointGathererConfig c = new InfoPointGathererConfig();
        deepCopy(c, getApplicationId());

        return c;
    }

    /**
     * Fills c field by field, and fields that are null here stay null on c. The method definition
     * and each metric are rebuilt through copy and deepCopy rather than shared.
     */
    protected void deepCopy(InfoPointGathererConfig c, long applicationId) {
        c.setName(getName());
        c.setApplicationId(applicationId);

        POJOMethodDefinition methodDefinition = getMethodDefinition();
        if (methodDefinition != null) {
            c.setMethodDefinition(methodDefinition.copy());
        }

        InfoPointMetricDefinition[] metricDefinitions = getMetricDefinitions();
        if (metricDefinitions != null) {
            List<InfoPointMetricDefinition> newMetrics = new ArrayList<InfoPointMetricDefinition>();
            // Every element must be non-null, since each one is deep-copied in turn. An empty
            // array yields an empty array on c, not null.
            for (InfoPointMetricDefinition md : metricDefinitions) {
                newMetrics.add(md.deepCopy());
            }
            c.setMetricDefinitions(CollectionUtils2.toArrayOf(newMetrics, new InfoPointMetricDefinition[newMetrics.size()]));
        }

        c.setJsonDefinition(getJsonDefinition());
    }

    public POJOMethodDefinition getMethodDefinition() {
        return methodDefinition;
    }

    public void setMethodDefinition(POJOMethodDefinition methodDefinition) {
        this.methodDefinition = methodDefinition;
    }

    public InfoPointMetricDefinition[] getMetricDefinitions() {
        return metricDefinitions;
    }

    /**
     * Stores the array passed in without copying it, so later writes to that array show through
     * getMetricDefinitions.
     */
    public void setMetricDefinitions(InfoPointMetricDefinition ... metricDefinitions) {
        this.metricDefinitions = metricDefinitions;
    }

    public String getJsonDefinition() {
        return jsonDefinition;
    }

    public void setJsonDefinition(String jsonDefinition) {
        this.jsonDefinition = jsonDefinition;
    }
}
