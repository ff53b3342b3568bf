package com.fenvetra.ee.agent.appagent.kernel.spi.data;

public interface TypedDataValue {
	/**
	 * @return the type associated with the data
	 */
	public ServiceConfigDataTypes getDataType();
	
	/**
	 * @return the value of the data
	 */
	public Object getData();
}
