/*
 * Name and value pair tied to the registry that created it. toString renders a leading space, a
 * label and quoted name, a label and quoted value, then a closing bracket.
 */
package com.fenvetra.ee.agent.util;

class TemplateAttribute
{
	final MethodRuleRegistry parent;
	String name;
	String value;
	public TemplateAttribute (MethodRuleRegistry parent, String nameStr, String valueStr)
	{
		this.parent = parent;
		this.name = nameStr;
		this.value = valueStr;
	}		
	@Override
	public String toString ()
	{
		StringBuilder buf = new StringBuilder();
		buf.append(" ");
		buf.append(encodedStrings[0]).append(name).append('\'');
		buf.append(encodedStrings[1]).append(value).append('\'');
		buf.append(']');
		return buf.toString ();
	}
	private static final String[] encodedStrings = new String[] 
	{
		decode(""),
		decode("")
	};
	/**
	 * Each char is XORed with a key chosen by its position modulo 5, and the result is interned.
	 */
	private static String decode (String s)
	{
		char[] cs = s.toCharArray();
		for (int i = 0; i < cs.length; i++)
		{
			int key;
			switch (i % 5)
			{
				case 0:
					key = 24;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 103;
					break;
				case 3:
					key = 119;
					break;
				default:
					key = 65;
					break;
			}
			cs[i] = (char) (cs[i] ^ key);
		}
		return new String (cs).intern();
	}
}
