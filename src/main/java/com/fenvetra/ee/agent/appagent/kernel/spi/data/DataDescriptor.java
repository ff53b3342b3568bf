package com.fenvetra.ee.agent.appagent.kernel.spi.data;

import java.util.List;
import java.util.Map;

public interface DataDescriptor {
	
	/** @return the id of the descriptor **/
	public String getId();
	
	/**
	 * @return type of the descriptor
	 */
	public String getType();
	
	/**
	 * @return the source of the data
	 */
	public String getSource();
	
	/** @return attributes of the data descriptor **/
	public Map<String, String> getAttributes();
	
	/** @return the value of the descriptor **/
	public TypedDataValue getValue();

	/** @return the service's properties **/
	public Map<String, String> getProperties();

	/** @return the class filters of the service, or null **/
	public List<String> getClassFilters();
}
