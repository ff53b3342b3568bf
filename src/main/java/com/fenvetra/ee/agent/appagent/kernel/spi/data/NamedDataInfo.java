/*
 * A DataSet that also exposes a label through getLabel.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi.data;

public interface NamedDataInfo extends DataSet {
	public java.lang.String getLabel();
}
