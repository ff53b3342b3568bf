package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext2;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.UtilException2;
import com.fenvetra.ee.util.string.StringUtils;
import com.fenvetra.ee.util.XmlUtil;
import com.fenvetra.ee.util.XmlWriter;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps sets of values per key, hands them to the listeners registered for those keys
 * and persists them to an XML file.
 */
public class TransactionMonitorStore {
	private static final Logger log;
	public static final String fileName;

	private final ConcurrentMap<String, ClassSetListener> handlers = new ConcurrentHashMap<String, ClassSetListener>();
	private final ConcurrentMap<String, Set<String>> valuesByKey = new ConcurrentHashMap<String, Set<String>>();
	private volatile AgentContext2 agentContext;

	/**
	 * Loads the stored value sets and hands each of them to the handler registered for its key.
	 * @param agentContext The agent context
	 */
	public void initialize(final AgentContext2 agentContext) {
		final boolean stopIteration = AgentRuntimeFlags.stopIteration;
		this.agentContext = agentContext;
		try {
			final Map<String, String> entries = readEntries();
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				final String key = entry.getKey();
				final Set<String> set = StringUtils.toSet(entry.getValue());
				final ClassSetListener handler = getHandler(key);
				if (handler != null) {
					handler.recordClasses(key, set);
				}
				valuesByKey.put(key, new CopyOnWriteArraySet<String>(set));
				if (stopIteration) {
					break;
				}
			}
		} catch (Exception e) {
			log.info(strings[1], e);
		}
		if (log.isDebugEnabled()) {
			log.debug(strings[0]);
		}
	}

	/**
	 * @param key The key for the handler.
	 * @param handler The handler for the key.
	 */
	public void registerHandler(final String key, final ClassSetListener handler) {
		handlers.put(key, handler);
		if (log.isDebugEnabled()) {
			log.debug(strings[10] + handler + strings[9] + key + "");
		}
	}

	/**
	 * @param key Key for the class set.
	 * @param value The value to pass to the handler
	 * @return True if a handler can be found, false if no handler has been subscribed.
	 */
	public boolean dispatchValue(final String key, final String value) {
		final ClassSetListener handler = handlers.get(key);
		if (handler != null) {
			handler.recordClasses(key, Collections.singleton(value));
			return true;
		}
		return false;
	}

	/**
	 * Checks if a certain value exists for a certain key.
	 * @param key The key for the classset.
	 * @param value The value to be checked
	 * @return True if the set for the key contains the value, false if not.
	 */
	public boolean containsValue(final String key, final String value) {
		final Set<String> set = valuesByKey.get(key);
		return set != null && set.contains(value);
	}

	/**
	 * Adds a value to a class set. Creates the set if necessary.
	 * @param key The key for the class set
	 * @param value the value to add to the set
	 */
	public void addValue(final String key, final String value) {
		if (!valuesByKey.containsKey(key)) {
			valuesByKey.putIfAbsent(key, new CopyOnWriteArraySet<String>());
		}
		valuesByKey.get(key).add(value);
	}

	/**
	 * @param key Key for the handler
	 * @return The handler for the key, or null if none is available
	 */
	ClassSetListener getHandler(final String key) {
		return handlers.get(key);
	}

	/**
	 * Method for IO. Reads all stored entries from its XML file.
	 * @return The stored values mapped by key, or an empty map if the file does not exist
	 * @throws IOException Thrown when an error to the storage file occurs
	 * @throws SAXException Thrown when an error occurs in the SAX processor 
	 * @throws ParserConfigurationException Thrown when an error occurs in the parser configuration
	 */
	Map<String, String> readEntries() throws IOException, SAXException, ParserConfigurationException {
		final File file = getFile();
		if (!file.exists()) {
			if (log.isDebugEnabled()) {
				log.debug(strings[7] + file + strings[3]);
			}
			return Collections.emptyMap();
		}
		log.info(strings[6] + file.getCanonicalPath() + "");
		Map<String, String> out = Collections.emptyMap();
		final Element root = XmlUtil.parseFile(file).getDocumentElement();
		final Element bindingsElement = XmlUtil.getChildElement(root, strings[4]);
		if (bindingsElement != null) {
			out = XmlUtil.getAttributeMap(bindingsElement, strings[2]);
		}
		if (log.isDebugEnabled()) {
			log.debug(strings[8] + out + strings[5] + file.getCanonicalPath() + "");
		}
		return out;
	}

	/**
	 * IO method. Saves all value sets into its XML file.
	 * @throws ParserConfigurationException Thrown if an error occurs in the XML configuration
	 * @throws UtilException2 Thrown if an error in the file utility occurs
	 */
	public void save() throws ParserConfigurationException, UtilException2 {
		final boolean stopIteration = AgentRuntimeFlags.stopIteration;
		final File file = getFile();
		if (!file.getParentFile().exists() && !file.getParentFile().mkdirs()) {
			log.info(strings[17] + file.getParentFile() + strings[14] + file);
			return;
		}
		if (log.isDebugEnabled()) {
			log.debug(strings[16] + valuesByKey + strings[18] + file + "");
		}
		final XmlWriter xmlWriter = new XmlWriter();
		final Document document = xmlWriter.createDocument();
		final Element root = document.createElement(strings[12]);
		document.appendChild(root);
		final Element bindingsRoot = document.createElement(strings[4]);
		root.appendChild(bindingsRoot);
		for (String key : valuesByKey.keySet()) {
			final Set<String> values = valuesByKey.get(key);
			final Map<String, String> attr = new HashMap<String, String>();
			attr.put(strings[15], key);
			attr.put(strings[11], StringUtils.joinCollection(values));
			xmlWriter.addElement(bindingsRoot, strings[2], attr);
			if (stopIteration) {
				break;
			}
		}
		XmlWriter.writeToFile(document.getDocumentElement(), file);
		if (log.isDebugEnabled()) {
			log.debug(strings[13] + valuesByKey + strings[18] + file + "");
		}
	}

	/**
	 * @return An object representing the location of the storage file.
	 */
	File getFile() {
		final boolean stopIteration = AgentRuntimeFlags.stopIteration;
		final String fileString = agentContext.getBaseDirectory() + File.separator + strings[19] + File.separator + agentContext.getAgentId() + File.separator + fileName;
		final File file = new File(fileString);
		if (AgentRuntimeFlags.constructedCount != 0) {
			AgentRuntimeFlags.stopIteration = !stopIteration;
		}
		return file;
	}


    private static final String[] strings;

    static {
        String[] values = new String[20];

        fileName = utilString(utilString(""));
        values[0] = utilString(utilString(""));
        values[1] = utilString(utilString(""));
        values[2] = utilString(utilString(""));
        values[3] = utilString(utilString(""));
        values[4] = utilString(utilString(""));
        values[5] = utilString(utilString(""));
        values[6] = utilString(utilString(""));
        values[7] = utilString(utilString(""));
        values[8] = utilString(utilString(""));
        values[9] = utilString(utilString(""));
        values[10] = utilString(utilString(""));
        values[11] = utilString(utilString(""));
        values[12] = utilString(utilString(""));
        values[13] = utilString(utilString(""));
        values[14] = utilString(utilString(""));
        values[15] = utilString(utilString(""));
        values[16] = utilString(utilString(""));
        values[17] = utilString(utilString(""));
        values[18] = utilString(utilString(""));
        values[19] = utilString(utilString(""));
        strings = values;
        log = Logger.getLogger(utilString(utilString("")));
    }


    // Single-character strings get an extra XOR on their first character
    static private char[] utilString(String typo){
        final char[] s3 = typo.toCharArray();
        if(s3.length==1){
            s3[0]=(char)(s3[0]^0x73);
        }
        return s3;
    }

        // Decodes a string by XOR-ing each character with a key chosen by its position
        static private String utilString(char[] s3){
            final int slen=s3.length;
            int s = 0;
            StringBuilder stringBuilder = new StringBuilder(slen);

            while(slen > s ){
                int chars = s3[s];
                switch (s % 5) {
                    case 0:
                        chars = (chars ^ 46);
                        break;

                    case 1:
                        chars = (chars ^ 50);
                        break;

                    case 2:
                        chars = (chars ^ 38);
                        break;

                    case 3:
                        chars = (chars ^ 113);
                        break;

                    default:
                        chars = (chars ^ 115);
                        break;
                }
                stringBuilder.append((char)(chars));
                
                ++s;
            }
            return stringBuilder.toString().intern();
        }
}
