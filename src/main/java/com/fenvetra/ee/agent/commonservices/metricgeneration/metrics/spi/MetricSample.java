package com.fenvetra.ee.agent.commonservices.metricgeneration.metrics.spi;

import com.fenvetra.ee.controller.api.dto.RawMetricData;
import com.fenvetra.ee.controller.api.dto.RawMetricValue;

/**
 * One sample of a defined metric.
 *
 */
public class MetricSample {
	
	public static final MetricSample[] EMPTY = new MetricSample[0];
	
	private MetricDefinition metric;
	private RawMetricValue value;

    private static final String[] strings = new String[] {
        decode(""),
        decode("")
    };

    /** Strings are stored XOR-masked; this unmasks them. */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public MetricSample() {
	}
	
	/**
	 * Gets the {@link #metric}.
	 * @return the {@link #metric}
	 */
	public MetricDefinition getMetric() {
		return this.metric;
	}
	
	/**
	 * Gets the {@link #value}.
	 * @return the {@link #value}
	 */
	public RawMetricValue getValue() {
		return this.value;
	}
	
	/**
	 * Sets the {@link #metric}
	 * @param metric the {@link #metric} to set
	 */
	public void setMetric(MetricDefinition metric) {
		this.metric = metric;
	}
	
	/**
	 * Sets the {@link #value}
	 * @param value the {@link #value} to set
	 */
	public void setValue(RawMetricValue value) {
		this.value = value;
	}
	
	/**
	 * Create a raw metric data instance from this metric sample.
	 * @return a raw metric data instance from this metric sample.
	 */
	public RawMetricData toRawMetricData(){
		RawMetricData result = new RawMetricData();
		result.setMetricIdentifier(metric.toRawMetricIdentifier());
		result.setMetricValue(value);
		return result;
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return strings[1] + this.metric + strings[0] + this.value + '}';
	}
}
