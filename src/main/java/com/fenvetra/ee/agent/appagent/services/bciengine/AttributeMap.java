package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.concurrent.ConcurrentHashMap;

/** Values of the named tokens that inline instructions may carry as operands. */
public class AttributeMap
{
	private final ConcurrentHashMap<NamedToken, Object> values = new ConcurrentHashMap<NamedToken, Object>();

	public Object getRequired(NamedToken token) throws BciException
	{
		Object value = values.get(token);
		if (value == null)
		{
			throw new BciException(token.getName());
		}
		return value;
	}
}
