/*
 * Wraps a DOM Element so it can be passed as a Marker; the element is stored exactly as given.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import org.w3c.dom.Element;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Marker;

/**
 * Holds a W3C <code>Element</code>.
 */
public class ElementHolder
    implements Marker
{

	private final Element element;
	
	
	public ElementHolder(final Element e) 
	{
		int elementCounter=AgentRuntimeFlags.elementCounter;
		element=e;
		// elementCounter is incremented only while AgentRuntimeFlags.counter is non-zero.
		if (AgentRuntimeFlags.counter!=0) 
		{
			elementCounter++;
			AgentRuntimeFlags.elementCounter=elementCounter;
		}
	}
	
	public Element getElement() 
	{
		return element;
	}
	
}
