/*
 * Template part that reads a property path from a context object by reflection and appends its
 * string form to the text built so far. PropertyTemplate.evaluate chains such parts, passing each
 * result as the next one's prior. Any failure is logged at debug level and rethrown wrapped.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.util.org.apache.log4j.Logger;

class PropertyPart implements BinaryCombiner {

	protected static Logger LOG = Logger.getLogger(decode(toChars("")));
	private final String propertyName;
	
	PropertyPart(String propertyName) {
		this.propertyName = propertyName;
	}
	public Object combine(Object context, Object prior) throws WrappedException
	{
		Object result = null;
		try
		{
			Object v = ReflectionUtil.getPathValueNoHandler (context, propertyName);
			// A null property value is replaced by a fixed string rather than the text "null".
			String str = v != null ? v.toString () : encodedStrings[1];
			// With no prior, as for a template's first part, the result is the property text
			// alone.
			if (prior != null)
			{
				result = prior.toString () + str;					
			}
			else
			{
				result = str;
			}
		}
		catch (Throwable t)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(encodedStrings[0] + (t.toString()) + encodedStrings[2] + propertyName + "", t);
			}
			// Wrapping gives callers one exception type to catch; PropertyTemplate.evaluate marks
			// on it whether that template has failed before.
			throw new WrappedException(t);
		}
		return result;
	}
	@Override
	public String toString ()
	{
		return super.toString () + encodedStrings[3] + propertyName;
	}
	private static final String[] encodedStrings = new String[] {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	/**
	 * A one-character input gets an extra XOR before decode; decode then XORs each char with a key
	 * chosen by its position modulo 5.
	 */
	private static char[] toChars (String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 4;
		}
		return cs;
	}
	private static String decode (char[] cs)
	{
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 106;
					break;
				case 1:
					key = 83;
					break;
				case 2:
					key = 56;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 4;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String (cs).intern();
	}
}
