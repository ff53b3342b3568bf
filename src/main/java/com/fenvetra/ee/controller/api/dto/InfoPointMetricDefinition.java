/*
 * Describes one named metric as a data gatherer config, a metric id and a time rollup type.
 * deepCopy duplicates it, and toString prints it through label strings decoded once at class load.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;

@DtoDescriptor
public class InfoPointMetricDefinition extends AConfigObject implements SingularitySerializable
{
    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private MethodInvocationDataGathererConfig methodDataGathererConfig;

    @FieldOrder(3)
    private long metricId;

    @FieldOrder(4)
    private MetricTimeRollupType metricTimeRollupType;

    /**
     * Decoded once when the class loads. toString reads these entries by fixed index, so their
     * order here must match those reads.
     */
    private static final String[] LABELS = {
            decode(""), decode(""), decode(""), decode("")
    };

    // string constants are stored XOR-encoded with a five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // Position modulo 5 picks one of this class's own five keys for the XOR, so index 4 falls
        // to the default branch and key 53. The result is interned.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 50;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Copies name, metricId and rollup type directly and replaces the gatherer config with its own
     * deepCopy. A null gatherer config stays null on the copy.
     */
    public InfoPointMetricDefinition deepCopy() {
        InfoPointMetricDefinition imd = new InfoPointMetricDefinition();
        imd.setName(getName());

        MethodInvocationDataGathererConfig gathererConfig = getMethodDataGathererConfig();
        if (gathererConfig != null) {
            imd.setMethodDataGathererConfig(gathererConfig.deepCopy());
        }

        imd.setMetricId(getMetricId());
        // The rollup type is shared by reference, not duplicated.
        imd.setMetricTimeRollupType(getMetricTimeRollupType());

        return imd;
    }

    public MethodInvocationDataGathererConfig getMethodDataGathererConfig() {
        return methodDataGathererConfig;
    }

    public void setMethodDataGathererConfig(MethodInvocationDataGathererConfig methodDataGathererConfig) {
        this.methodDataGathererConfig = methodDataGathererConfig;
    }

    public long getMetricId() {
        return metricId;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
    }

    public MetricTimeRollupType getMetricTimeRollupType() {
        return metricTimeRollupType;
    }

    public void setMetricTimeRollupType(MetricTimeRollupType metricTimeRollupType) {
        this.metricTimeRollupType = metricTimeRollupType;
    }

    @Override
    public String toString() {
        // The builder starts from LABELS[3] and then appends 1, 0 and 2, so output order differs
        // from array order. The gatherer config is printed through its own toString, or as "null".
        final StringBuilder sb = new StringBuilder(LABELS[3]);
        sb.append(LABELS[1]).append(methodDataGathererConfig);
        sb.append(LABELS[0]).append(metricId);
        sb.append(LABELS[2]).append(metricTimeRollupType);
        sb.append('}');
        return sb.toString();
    }
}
