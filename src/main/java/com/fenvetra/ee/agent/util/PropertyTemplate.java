package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.collections.CollectionUtils2;
import com.fenvetra.ee.util.javaspecific.ConcurrentHashMapImpl;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Compiled template made of literal text and substitutions of property values on objects.
 * <p>
 * Substitutions are denoted by syntax like this:
 * <p>
 * <ul>
 * <code>${&lt;Property Name&gt;}</code>
 * </ul>
 * <p>
 * For instance, <code>"value: ${Value}"</code> would produce output such as <code>"value: 73"</code>.
 */
public class PropertyTemplate  {
	protected static Logger LOG = Logger.getLogger(decode(toChars("")));
	private static final byte LITERAL_TYPE = 1;
	private static final byte VARIABLE_TYPE = 2;
	private BinaryCombiner[] parts;
	private static final PropertyTemplate EMPTY = new PropertyTemplate(null); 
	private static ConcurrentHashMapImpl<String,PropertyTemplate> cache = new ConcurrentHashMapImpl<String,PropertyTemplate>();
	private String source;
	private volatile boolean failed;
	
	private PropertyTemplate (BinaryCombiner[] parts)
	{
		this.parts = parts;
	}
	/**
	 * Parses a template, returning a compiled form of the template that can be repeatedly used to evaluate object.
	 * Parsed and compiled templates are cached and later lookups for the same template returns the same compiled result.
	 * @param template - the template as described in the class docs
	 * @return the compiled template
	 * @throws TaggedException - when the template contains any invalid syntax
	 */
	public static PropertyTemplate parse (String template)
	throws TaggedException
	{
		if (LOG.isDebugEnabled())
			LOG.debug(encodedStrings[2] + template);
		PropertyTemplate result = cache.get (template);
		if (result == null)
		{
			try
			{
				result = PropertyTemplate.compileTemplate (template);
				cache.put(template, result);
			}
			catch (TaggedException e)
			{
				// cache bad parses too
				cache.put(template, EMPTY);
				throw e;
			}
		}
		else if (result == EMPTY)
		{
			throw new TaggedException (template, encodedStrings[3], true);
		}
		return result;
	}
	/**
	 * Compiles this template, returning a compiled and fast-evaluating object.
	 * @param template - the template to compile
	 * @return the compiled template object
	 * @throws TaggedException
	 * 
	 * @see PropertyTemplate#parse(String)
	 */
	public static PropertyTemplate compileTemplate (String template)
	throws TaggedException
	{
		char[] chars = template.toCharArray();
		int state = 0;
		StringBuilder buf = new StringBuilder();
		List<BinaryCombiner> parts = new ArrayList<BinaryCombiner>();		
		for (int i = -1; ++i < chars.length; )
		{
			if (chars[i] == '$' && i < chars.length - 2 && chars[i + 1] == '{')
			{
				if (state == VARIABLE_TYPE)
				{
					throw new TaggedException (template, encodedStrings[4]);
				}
				if (buf.length() > 0)
				{
					if (state == LITERAL_TYPE)
					{
						parts.add (createPart ((byte)state, buf.toString ()));
						buf = new StringBuilder ();
					}
				}
				state = VARIABLE_TYPE;
				// skip the opening brace
				i++;
				continue;
			}
			if (chars[i] == '}')
			{
				if (state != VARIABLE_TYPE)
				{
					throw new TaggedException(template, encodedStrings[6]);
				}
				parts.add (createPart ((byte)state, buf.toString ()));
				buf = new StringBuilder ();
				state = 0;
				continue;
			}
			if (state == 0)
			{
				state = LITERAL_TYPE;
			}
			buf.append(chars[i]);
		}
		if (buf.length() > 0)
		{
			if (state == LITERAL_TYPE)
				parts.add(createPart((byte)state, buf.toString()));
			else 
				throw new TaggedException(template, encodedStrings[5]);
		}
		return new PropertyTemplate(CollectionUtils2.toArrayOf (parts, new BinaryCombiner[parts.size()]));
	}
	private static BinaryCombiner createPart (byte type, String text)
	{
		BinaryCombiner part = null;
		switch (type)
		{
			case LITERAL_TYPE:
				part = new SuffixCombiner(text);
				break;
			case VARIABLE_TYPE:
				part = new PropertyPart(text);
				break;
		}
		return part;
	}
	private static final String[] encodedStrings = new String[] {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
	};
	public Object evaluate (Object context)
	throws WrappedException
	{
		Object result = null;
		try
		{
			for (BinaryCombiner part : parts)
			{
				result = part.combine (context, result);
			}
			if (LOG.isDebugEnabled())
			{
				LOG.debug(encodedStrings[0] + source + encodedStrings[1] + result.toString ());
			}			
		}
		catch (WrappedException e)
		{
			// tell the exception whether this template has failed before
			e.setRepeated (failed);
			failed = true;
			throw e;
		}
		return result;
	}
	@Override
	public String toString ()
	{
		return super.toString() + encodedStrings[7] + source;
	}
	private static char[] toChars (String s)
	{
		char[] cs = s.toCharArray();
		if (cs.length == 1)
		{
			cs[0] ^= 0x1d;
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
					key = 62;
					break;
				case 1:
					key = 98;
					break;
				case 2:
					key = 76;
					break;
				case 3:
					key = 46;
					break;
				default:
					key = 29;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String (cs).intern();
	}
}
