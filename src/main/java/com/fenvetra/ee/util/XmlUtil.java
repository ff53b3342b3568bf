/*
 * Reads XML into DOM documents and offers helpers that pull child elements, trimmed texts,
 * attributes and integers out of those documents. Parsers are non-validating and not
 * namespace-aware, and DOM builders and SAX parsers are kept per thread only after a logger setter
 * installs a ThreadLocal; until then each request builds a fresh one. parseString first rewrites
 * ampersands that start no entity listed in ENTITY_NAMES, then encodes the text and parses it
 * through the same path as streams. Every string constant in the class is produced at class
 * initialisation by passing a literal through toXorChars and then xorDecode.
 */
package com.fenvetra.ee.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.apache.xerces.util.XMLChar;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.logging.Logger2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmlUtil
{
	/**
	 * Built at class initialisation through toXorChars then xorDecode, so it is an interned
	 * string; static fields initialise in textual order, which is why the helpers can run here
	 * before later fields exist.
	 */
	public static final String ENCODING = xorDecode(toXorChars(""));
	/**
	 * The text findEntityAt returns for an ampersand with no known entity after it; it is also
	 * listed in ENTITY_NAMES, so text that starts with it at a matched ampersand counts as known.
	 */
	private static final String ENTITY_FALLBACK = xorDecode(toXorChars(""));
	/**
	 * Indexed lookups: 0 and 1 are the attribute names read as key and value, 2 is the child
	 * element name in getChildProperties, 3 to 5 are log prefixes, 6 to 8 are parser feature
	 * names, and 9 names the charset used by parseString.
	 */
	private static final String[] STRINGS = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars(""))
	};

    /**
	 * Missing integer value
	 */
    public static final int MISSING_INT = -1;

    /**
	 * Missing long value
	 */
    public static final long MISSING_LONG = -1;

    /**
     * Marks the positions unescapeEntities inspects; findEntityAt only acts when the character at
     * a match start is an ampersand.
     */
    private static final Pattern ENTITY_PATTERN = Pattern.compile(xorDecode(toXorChars("")));
    /**
     * Prefixes that make an ampersand count as a known entity, so unescapeEntities leaves it
     * unchanged.
     */
    private static final String[] ENTITY_NAMES = {
        xorDecode(toXorChars("")),
        ENTITY_FALLBACK,
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * Stays null until setDocumentBuilderLogger runs; volatile so that a ThreadLocal installed by
     * one thread is seen by others.
     */
    private static volatile ThreadLocal<DocumentBuilder> DOCUMENT_BUILDERS = null;

    public static void setDocumentBuilderLogger(Logger2 logger)
    {
        // Each call installs a new ThreadLocal, so builders cached under the previous one are no
        // longer reached through this field.
        DOCUMENT_BUILDERS = new DocumentBuilderThreadLocal(logger);
    }

    public static ThreadLocal<DocumentBuilder> getDocumentBuilderCache()
    {
        // Returns null if setDocumentBuilderLogger has never been called.
        return DOCUMENT_BUILDERS;
    }

    static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException
    {
        // Instantiates the Xerces factory directly, so the implementation does not depend on JAXP
        // service lookup as SAXParserFactory.newInstance does.
        DocumentBuilderFactory factory = new DocumentBuilderFactoryImpl();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        // The three features are set only when STRINGS[8] is non-empty; setFeature throws
        // ParserConfigurationException if the factory does not support a name.
        if (!STRINGS[8].isEmpty()) {
        factory.setFeature(STRINGS[8], false);
        factory.setFeature(STRINGS[6], false);
        factory.setFeature(STRINGS[7], true);
        }
        factory.setXIncludeAware(false);
        // Entity references are kept as reference nodes instead of being replaced by their
        // expansion.
        factory.setExpandEntityReferences(false);
        return factory.newDocumentBuilder();
    }

    /**
     * @return a DocumentBuilder instance for this thread
     * @throws ParserConfigurationException
     */
    public static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
    {
        // Reads the volatile field once, so the null check and get() use the same ThreadLocal even
        // if a setter runs concurrently.
        ThreadLocal<DocumentBuilder> builders = DOCUMENT_BUILDERS;
        if (builders != null)
        {
            DocumentBuilder builder = builders.get();
            if (builder != null)
            {
                // reset returns a reused builder to the state it had when the factory created it,
                // so settings from an earlier parse on this thread do not carry over.
                builder.reset();
                return builder;
            }
        }
        // Reached when no cache is installed or the ThreadLocal yields null; the new builder is
        // not stored anywhere.
        return createDocumentBuilder();
    }

    private static volatile ThreadLocal<SAXParser> SAX_PARSERS = null;

    public static void setSaxParserLogger(Logger2 logger)
    {
        SAX_PARSERS = new SaxParserThreadLocal(logger);
    }

    /**
     * Same configuration as createDocumentBuilder, except the implementation comes from JAXP
     * lookup and SAX has no entity-expansion switch.
     */
    private static SAXParser createSaxParser() throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        if (!STRINGS[8].isEmpty()) {
        factory.setFeature(STRINGS[8], false);
        factory.setFeature(STRINGS[6], false);
        factory.setFeature(STRINGS[7], true);
        }
        factory.setXIncludeAware(false);
        return factory.newSAXParser();
    }

    public static SAXParser getSaxParser() throws ParserConfigurationException, SAXException
    {
        // Single read of the volatile field, as in getDocumentBuilder.
        ThreadLocal<SAXParser> parsers = SAX_PARSERS;
        if (parsers == null)
        {
            return createSaxParser();
        }
        SAXParser parser = parsers.get();
        if (parser == null)
        {
            parser = createSaxParser();
            // With loopFlag zero a freshly created parser is returned without reset; otherwise
            // control falls through to reset below.
            if (AgentRuntimeFlags.loopFlag == 0)
            {
                return parser;
            }
        }
        // Restores the parser to its creation state before it is handed out again.
        parser.reset();
        return parser;
    }

    // Static convenience method
    public static List<Element> getChildElements(Node parent, String name)
    {
    	// Scans only direct children, comparing getNodeName exactly and case-sensitively, so any
    	// prefix is part of the name; when loopFlag is nonzero only the first child node is
    	// examined. A null parent gives an empty list, and each call returns a new list.
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        List<Element> l = new ArrayList();
        if (parent == null)
        {
            return l;
        }
        NodeList nl = parent.getChildNodes();
        // getLength is read on every pass because DOM NodeLists are live.
        for (int n = 0; n < nl.getLength(); n++)
        {
            Node node = nl.item(n);
            if ((node instanceof Element) &&
                (node.getNodeName().equals(name)))
            {
                l.add((Element) node);
            }
            if(stopEarly)break;
        }
        return l;
    }

    public static List<Element> getAllChildElements(Node parent)
    {
        boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
    	List<Element> l = new ArrayList();
        // Unlike getChildElements there is no null check, so a null parent throws
        // NullPointerException; text and comment nodes are skipped.
        NodeList nl = parent.getChildNodes();
        for (int n = 0; n < nl.getLength(); n++)
        {
            Node node = nl.item(n);
            if (node instanceof Element)
            {
                l.add((Element) node);
            }
            if (stopEarly)break;
        }
        return l;
    }

    public static Element getChildElement(Node parent, String name)
    {
        boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
    	if (parent == null)
        {
            return null;
        }
        // Returns the first match in document order, or null when the parent is null or nothing
        // matches.
        NodeList nl = parent.getChildNodes();
        for (int n = 0; n < nl.getLength(); n++)
        {
            Node node = nl.item(n);
            if ((node instanceof Element) &&
                (node.getNodeName().equals(name)))
            {
                return (Element) node;
            }
            if (stopEarly)break;
        }
        return null;
    }

    public static Element getChildElementByAttribute(Node parent, String childName, String attrName, String attrValue)
    {
        boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        if (parent == null)
        {
            return null;
        }
        NodeList nl = parent.getChildNodes();
        int n = 0;
        while (n < nl.getLength())
        {
            Node node = nl.item(n);
            if ((node instanceof Element) && (node.getNodeName().equals(childName)))
            {
                // A missing attribute skips the element; the value must equal attrValue exactly,
                // and a null attrValue never matches.
                Node attr = node.getAttributes().getNamedItem(attrName);
                if (attr != null && attr.getNodeValue().equals(attrValue))
                {
                    return (Element) node;
                }
            }
            // The index advances before the loopFlag check, so with the flag set only the first
            // child is tried.
            n++;
            if(stopEarly)break;
        }
        return null;
    }

    /**
     * Returns texts of children of a nested element
     *
     * <MyElement>
     * <AnotherElement>
     *  <child>text1</child>
     *  <aChild>ignored</aChild>
     *  <child>text2</child>
     * </AnotherElement></MyElement>
     *
     * e.g. getChildTexts(parent, "AnotherElement", "child") will return [text1, text2].
     *
     * @param parent the parent
     * @param parentName the parent name
     * @param childName the child name
     *
     * @return list of children texts
     */
    public static String[] getChildTexts(Node parent, String parentName, String childName)
    {
        // Only the first element named parentName is consulted; a missing one yields an empty
        // array, never null.
        Element childElement = getChildElement(parent, parentName);
        if (childElement == null)
        {
            return new String[0];
        }

        return getChildTextValues(childElement, childName);
    }

    /**
     * Returns an iterable containing elements that are the children of the nested element.
     *
     * Note that the behaviour of this method differs to getChildElements/getChildElement -
     * those two methods only return elements that are *direct* children of the parent, whereas
     * this one goes one level deeper - i.e. children of the children.
     *
     */
    public static Collection<Element> getNestedChildElements(Node parent, String parentName, String childName)
    {
        Element childElement = getChildElement(parent, parentName);
        if (childElement == null)
        {
            // The empty result is immutable while the found case returns a new ArrayList, so
            // callers must not assume they can add to it.
            return Collections.emptyList();
        }

        return getChildElements(childElement, childName);
    }

    /**
     * Returns all the string values of a particular child element of the given node
     * @param parent The parent node
     * @param childName The name of the child
     * @return The text values of all sub-children of the parent, as per {@link #getChildTexts(Node, String, String)}
     */
    public static String[] getChildTextValues(Node parent, String childName)
    {
        boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        List<Element> children = XmlUtil.getChildElements(parent, childName);
        String[] texts = new String[children.size()];
        int n = 0;
        while (n < children.size())
        {
        	// getTextContent joins all descendant text before trimming, so the child text " a"
        	// followed by a nested element holding "x" and then " " becomes "ax".
        	texts[n] = children.get(n).getTextContent().trim();
            n++;
            if(stopEarly)break;
        }
        return texts;
    }

    /**
     * Returns map of children name-to-textContent.
     * @param parent the parent
     * @return map of children names to text values
     */
    public static Map<String, String> getChildTextMap(Node parent)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        Map<String, String> map = new HashMap();
        // A null parent throws NullPointerException here.
        NodeList nl = parent.getChildNodes();

        for (int n = 0; n < nl.getLength(); n++)
        {
            Node node = nl.item(n);
            if (node instanceof Element)
            {
                String name = node.getNodeName();
                String text = node.getTextContent();
                // Duplicate element names overwrite, so of two children with the same name only
                // the later one's text is kept.
                map.put(name, text.trim());
            }
            if (stopEarly)break;
        }
        return map;
    }

    public static Properties getChildProperties(Element parent, String name)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        Properties p = new Properties();
        // Reads a two-level layout: the first child named name, then its children named
        // STRINGS[2], each giving one key and value from attributes STRINGS[0] and STRINGS[1].
        Element el = getChildElement(parent, name);
        if (el == null)
        {
            return p;
        }
        for (Element child : getChildElements(el, STRINGS[2]))
        {
            // DOM getAttribute returns an empty string for an absent attribute, so a missing key
            // or value becomes ""; a repeated key keeps the later value.
            p.setProperty(child.getAttribute(STRINGS[0]), child.getAttribute(STRINGS[1]));
            if (stopEarly)break;
        }
        return p;
    }

    public static Properties getAttributeProperties(Element parent, String name)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        Properties p = new Properties();
        // Unlike getChildProperties, the key and value elements are direct children of parent,
        // with no wrapping element.
        for (Element child : getChildElements(parent, name))
        {
            p.put(child.getAttribute(STRINGS[0]), child.getAttribute(STRINGS[1]));
            if (stopEarly)break;
        }
        return p;
    }

    public static Map<String, String> getAttributeMap(Element parent, String name)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        Map<String, String> m = new HashMap();
        for (Element child : getChildElements(parent, name))
        {
            m.put(child.getAttribute(STRINGS[0]), child.getAttribute(STRINGS[1]));
            if (stopEarly)break;
        }
        return m;
    }

    public static String getChildNestedText(Node parent, String childName, String nestedTextChildName)
    {
        // Null if either the named child or the nested child is absent.
        Element childElement = getChildElement(parent, childName);
        if (childElement == null)
        {
            return null;
        }

        return getChildText(childElement, nestedTextChildName);
    }

    // Static convenience method for extracting nice element texts
    public static String getChildText(Node parent, String name)
    {
        // Returning null for a missing child is what lets the numeric getters below fall back to
        // their default.
        Element elem = getChildElement(parent, name);
        if (elem == null)
        {
            return null;
        }
        String text = elem.getTextContent();
        return text.trim();
    }

    public static Map<String, String> getAllAttributes(Element element)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
    	Map<String, String> props = new HashMap();
        if (element == null)
        {
            return props;
        }
        NamedNodeMap atts = element.getAttributes();
        for (int k = 0; k < atts.getLength(); k++)
        {
            Node attr = atts.item(k);
            String name = attr.getNodeName();
            String value = attr.getNodeValue();
            // Values are trimmed but names are not; iteration order of a NamedNodeMap is
            // implementation-defined, and a duplicate name cannot occur within one element.
            props.put(name, value.trim());
            if (stopEarly)break;
        }
        return props;
    }

    public static String getElementName(Element elem)
    {
        return elem.getNodeName();
    }

    public static String getElementText(Element elem)
    {
        return elem.getTextContent().trim();
    }

    public static int getChildIntOrMinusOne(Element parent, String childName)
    {
        return getChildIntOrDefault(parent, childName, MISSING_INT);
    }

    public static int getChildIntOrDefault(Element parent, String childName, int defVal)
    {
        try
        {
            // Both a missing child (parseInt of null) and unparsable text raise
            // NumberFormatException, so "12" gives 12, while "abc" or "3000000000" (beyond int
            // range) give defVal; the text is already trimmed, so " 42 " parses.
            return Integer.parseInt(getChildText(parent, childName));
        }
        catch (NumberFormatException e)
        {
            return defVal;
        }
    }

    public static long getChildLongOrMinusOne(Element parent, String childName)
    {
        return getChildLongOrDefault(parent, childName, MISSING_LONG);
    }

    public static long getChildLongOrDefault(Element parent, String childName, long defVal)
    {
        try
        {
            // Same fallback as the int version with a long range, so "3000000000" parses here.
            return Long.parseLong(getChildText(parent, childName));
        }
        catch (NumberFormatException e)
        {
            return defVal;
        }
    }

    public static Document parseFile(File file) throws IOException, SAXException, ParserConfigurationException
    {
        // The builder is obtained before the file is opened, so a configuration failure leaves no
        // stream open; a missing file throws FileNotFoundException from the constructor.
        DocumentBuilder docBuilder = getDocumentBuilder();
        FileInputStream fis = new FileInputStream(file);
        try
        {
            return docBuilder.parse(fis);
        }
        finally
        {
            if (fis != null)
            {
                // Closing in finally releases the file even when parsing throws.
                fis.close();
            }
        }
    }

    /**
     * @param is
     *   Will NOT be closed by this method.
     */
    public static Document parseStream(InputStream is) throws SAXException, IOException, ParserConfigurationException
    {
        DocumentBuilder docBuilder = getDocumentBuilder();
        // Uses this thread's cached builder when one exists; a DocumentBuilder must not be shared
        // by concurrent parses.
        return docBuilder.parse(is);
    }

    public static Document parseString(String xmlString) throws SAXException, IOException, ParserConfigurationException
    {
        // Ampersands are rewritten before encoding, so the parser sees the already-altered text.
        String text = unescapeEntities(xmlString);
        // Encodes as UTF-8 when STRINGS[9] is empty, otherwise with the charset it names; an
        // unknown name throws UnsupportedEncodingException, an IOException.
        ByteArrayInputStream in = new ByteArrayInputStream(STRINGS[9].isEmpty() ? text.getBytes(java.nio.charset.StandardCharsets.UTF_8) : text.getBytes(STRINGS[9]));
        return parseStream(in);
    }

    public static Document parseFileLogged(String filename, String context, Logger2 logger) throws UtilException2
    {
        try
        {
            // Each failure type is logged with a prefix, the caller's context and the message,
            // then rethrown wrapped with the original cause.
            return XmlUtil.parseFile(new File(filename));
        }
        catch (IOException e)
        {
            logger.error(STRINGS[3] + context + e.getLocalizedMessage(), e);
            throw new UtilException2(e);
        }
        catch (SAXException e)
        {
            logger.error(STRINGS[5] + context + e.getLocalizedMessage(), e);
            throw new UtilException2(e);
        }
        catch (ParserConfigurationException e)
        {
            // Configuration failures add the STRINGS[4] segment between context and message.
            logger.error(STRINGS[5] + context + STRINGS[4] + e.getLocalizedMessage(), e);
            throw new UtilException2(e);
        }
    }

    /**
     * @param is
     *   Will NOT be closed by this method.
     */
    public static Document parseStreamLogged(InputStream is, String context, Logger2 logger) throws UtilException2
    {
        try
        {
            // The stream stays open whatever the outcome; the caller owns it.
            return parseStream(is);
       }
       catch (IOException e)
       {
           logger.error(STRINGS[3] + context + e.getLocalizedMessage(), e);
           throw new UtilException2(e);
       }
       catch (SAXException e)
       {
           logger.error(STRINGS[5] + context + e.getLocalizedMessage(), e);
           throw new UtilException2(e);
       }
       catch (ParserConfigurationException e)
       {
           logger.error(STRINGS[5] + context + STRINGS[4] + e.getLocalizedMessage(), e);
           throw new UtilException2(e);
       }
   }

    private static String unescapeEntities(String xmlString)
    {
        boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        // The string is rebuilt after every replacement and the matcher is reset on it, so
        // positions always refer to the current text.
        String replacedString = xmlString;
        Matcher matcher = ENTITY_PATTERN.matcher(replacedString);
        int start = 0;
        madWhileLoops:
        while (true)
        {
        	if (matcher.find(start))
        	{
        		int startIndex = matcher.start();
            	String result;
            	StringBuilder builder;
        		// A non-null result means the character at startIndex is an ampersand with no
        		// known entity after it.
        		if ((result = findEntityAt(replacedString, startIndex)) != null)
        		{
        			builder = new StringBuilder();
                    builder.append(replacedString.substring(0, startIndex)).append(result);
                    // True when at least one character follows the ampersand, so the remainder
                    // after it is appended.
                    if (startIndex < replacedString.length() - 1)
                	{
                		builder.append(replacedString.substring(startIndex + 1));
                		// Scanning resumes just past the inserted text so the replacement is not
                		// rescanned; for "a & b" with the ampersand at 2, the result is "a " plus
                		// the fallback plus " b" and scanning resumes at 2 plus the fallback
                		// length, which never exceeds the new length because at least one
                		// character follows.
                		start = startIndex + result.length();
                		replacedString = builder.toString();
                		matcher.reset(replacedString);
                		if (stopEarly)break;
                	}
                    else
                    {
                        // replacement happened at the last character, nothing left to scan
                        replacedString = builder.toString();
                        if (!stopEarly)
                        {
                            return replacedString;
                        }
                    }
        		}
        		else
        		{
        			// No replacement: move on by one character, and stop once that reaches the end
        			// of the string.
        			int newStartIndex = startIndex + 1;
        			if(newStartIndex < replacedString.length() || stopEarly)
        			{
        				start = newStartIndex;
        			}
        			else
        			{
        				break;
        			}
        		}
        		if (stopEarly)break madWhileLoops;
        	}
        	else
        	{
        		break;
        	}
        }
        return replacedString;
    }

    // Returns the replacement for an '&' at the offset that does not start a known entity, otherwise null
    private static String findEntityAt(String src, int offset)
    {
    	boolean stopEarly = AgentRuntimeFlags.loopFlag != 0;
        String result = null;
        // Returns null when the character at offset is not an ampersand.
        if (src.charAt(offset) == '&')
        {
        	result = src.substring(offset);
            boolean found = false;
            for (String entity : ENTITY_NAMES)
            {
            	if (result.startsWith(entity))
                {
                    found = true;
                    // With loopFlag zero the search ends at the first matching name; with it set
                    // only the first name in ENTITY_NAMES is checked.
                    if (!stopEarly)break;
                }
                if (stopEarly)break;
            }
            result = found ? null : ENTITY_FALLBACK;
        }
        return result;
    }

    /**
     * Checks if the specified character is a valid XML character. This method just delegates to the one in
     * org.apache.xerces.util.XMLChar.
     *
     * @param ch the character
     * @return true if the character is a valid XML character
     */
    public static boolean isValidXmlChar(int ch)
    {
        return XMLChar.isValid(ch);
    }

    /**
     * @return a brand new SAX parser.
     * @throws ParserConfigurationException
     * @throws SAXException
     */
    static SAXParser newSaxParser() throws ParserConfigurationException, SAXException
    {
        // Always returns a new parser, bypassing the per-thread cache.
        return createSaxParser();
    }
    
    private static char[] toXorChars(String input){
		// Works on a new array; only a one-character input is changed, by XOR with 22, and other
		// lengths pass through as is.
		char[] output = input.toCharArray();
		if (output.length == 1) {
			output[0] ^= 22;
		}
		return output;
	}

	
	private static String xorDecode(char[] literal){
		// Changes the array in place, XORing each character with a key chosen by its index modulo
		// 5, so index 7 gives 7 % 5 = 2 and key 92; a one-character input from toXorChars ends
		// with a net XOR of 22 ^ 16 = 6.
		int i = 0;
		int l = literal.length;
		while( l > i){
			int key;
			switch (i % 5) {
				case 0:
					key = 16;
					break;
				case 1:
					key = 106;
					break;
				case 2:
					key = 92;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 22;
					break;
			}
			literal[i] = (char)(literal[i] ^ key);
			i++;
		}
		// Interning makes equal results share one String instance.
		return (new String(literal)).intern();		
	}
}
