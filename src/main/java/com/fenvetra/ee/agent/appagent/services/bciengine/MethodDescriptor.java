/*
 * Holds what is recorded about one method: its name, access level, modifier bits, parameter
 * strings and an optional description. The abstract, synthetic, final, bridge and deprecated flags
 * start false and are set afterwards through setters. hasDescription records whether a description
 * was supplied at all, which tells "not supplied" apart from a supplied null.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.reflect.AccessLevel;

import java.util.List;

/**
 * Metadata about a method: name, access level, modifiers, parameters, description and flags
 */
public class MethodDescriptor 
{
	private String name;
	private AccessLevel accessLevel;
	private int modifiers;
	private List<String> parameters;
	private boolean hasDescription;
	private boolean abstractFlag;
	private boolean syntheticFlag;
	private boolean finalFlag;
	private boolean bridgeFlag;
	private boolean deprecatedFlag;
    private String description;
    
	public MethodDescriptor(java.lang.String name, AccessLevel accessLevel, int modifiers, List<String> parameters) 
	{
		this.name=name;
		this.accessLevel=accessLevel;
		this.modifiers=modifiers;
		// The list is kept by reference, so later changes the caller makes to it show through
		// getParameters.
		this.parameters=parameters;
		hasDescription=false;
	}
	
	public MethodDescriptor(java.lang.String name, AccessLevel accessLevel, int modifiers, List<String> parameters, java.lang.String description ) 
	{
		boolean countingEnabled=AgentRuntimeFlags.countingEnabled;
		this.name=name;
		this.accessLevel=accessLevel;
		this.modifiers=modifiers;
		this.parameters=parameters;
		// Set to true even when the supplied description is null.
		hasDescription=true;
		this.description=description;
		// counter is incremented only when countingEnabled was true as the constructor began.
		if (countingEnabled) 
		{
			int counter=AgentRuntimeFlags.counter;
			counter++;
			AgentRuntimeFlags.counter=counter;
		}
	}
	
	public String getName() 
	{
		return name;
	}
	
	public int getModifiers()
	{
		return modifiers;
	}
	
	public List<String> getParameters()
	{
		return parameters;
	}
	
	public boolean hasDescription()
	{
		return hasDescription;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public AccessLevel getAccessLevel() 
	{
		return accessLevel;
	}
	
	/**
	 * Returns the stored access level unchanged, which is the same value getAccessLevel returns.
	 */
	public AccessLevel getEffectiveAccessLevel() 
	{
		return accessLevel;
	}
	
	public void setAccessLevel(final AccessLevel accessLevel) 
	{
		this.accessLevel=accessLevel;
	}
	
	public boolean isAbstract() 
	{
		return abstractFlag;
	}
	public void setAbstract(final boolean abstractFlag) 
	{
		this.abstractFlag = abstractFlag;
	}
	
	public boolean isSynthetic() 
	{
		return syntheticFlag;
	}
	
	public void setSynthetic(final boolean synthetic)
	{
		this.syntheticFlag = synthetic;
	}
	
	public boolean isFinal()
	{
		return finalFlag;
	}
	
	public void setFinal(final boolean finalFlag)
	{
		this.finalFlag = finalFlag;
	}
	
	public boolean isBridge()
	{
		return bridgeFlag;
	}
	
	public void setBridge(final boolean bridgeFlag)	
	{
		this.bridgeFlag = bridgeFlag;
	}
	
	public boolean isDeprecated() 
	{
		return deprecatedFlag;
	}
	
	public void setDeprecated(final boolean deprecated) 
	{
		this.deprecatedFlag=deprecated;
	}
	
	public void setDescription(final String description) 
	{
		// Marks a description as present even when null is passed.
		hasDescription=true;
		this.description=description;
	}
	
	
}
