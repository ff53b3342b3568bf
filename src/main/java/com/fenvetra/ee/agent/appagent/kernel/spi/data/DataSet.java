/*
 * Read-only view of a data set: name, descriptor, active flag, names and aliases.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi.data;

public interface DataSet {
	public java.lang.String getName();
	public DataDescriptor getDescriptor();
	public boolean isActive();
	public java.util.Set<java.lang.String> getNames();
	public java.util.Set<java.lang.String> getAliases();
}
