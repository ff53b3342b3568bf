package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.ee.util.collections.Lists;
import com.fenvetra.ee.util.logging.Logger2;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Registry used for managing pooled objects.
 */
public class DefaultObjectRegistry implements ObjectRegistry {
	private Logger2 logger = null;
	
	/**
	 * Registry of objects organized
	 * by the Class type of the objects contained within.
	 * The array lists are used in this context as stacks.
	 */
	private Map<Class<Poolable>, ArrayList<Poolable>> instancesByClass =
		new IdentityHashMap<Class<Poolable>, ArrayList<Poolable>>(20);

	/**
	 * Provider of initial object instances.
	 */
	private ObjectProvider provider;

	private static final String MESSAGES[] = { decode(""), decode(""), decode(""), decode(""), decode("") };

	/**
	 * Construct a new Registry using a generic default provider.
	 * 
	 * @param inLogger Logger
	 */
	public DefaultObjectRegistry(Logger2 inLogger) {
		logger = inLogger;
	}

	/**
	 * Construct a new Registry using a given provider.
	 * 
	 * @param inLogger Logger
	 * @param inProvider Object Provider
	 */
	public DefaultObjectRegistry(Logger2 inLogger, ObjectProvider inProvider) {
		logger = inLogger;
		provider = inProvider;
	}
	
	/**
	 * Returns an instance of the specified object type, either by 
	 * using a pre-existing instance or by creating a new instance.
	 * 
	 * <p>Stack semantics are assumed
	 * 
	 * @see com.fenvetra.ee.agent.util.ObjectRegistry#provide(java.lang.Class)
	 */
	public Poolable provide(Class<Poolable> objClass) {
		Poolable inst = null; // The object to return
		
		// Find an array list of objects with this class
		ArrayList<Poolable> instList = instancesByClass.get(objClass);
		
		// If there object is new, add an array list to it
		if (instList == null) {
			instList = new ArrayList<Poolable>();
			instancesByClass.put(objClass, instList);
		}
		
		// Determine size
		int size = instList.size();
		
		// If the size is 0, we must provide the instance
		if (size == 0) {
			// We must create a new object
			try {
				//Get ready to create the object by using
				//the default provider or a user-supplied provider
				if (provider == null) {
					inst = ReflectionUtil.newInstanceOf(objClass);
				} else {
					inst = provider.provide(objClass);
				}
				
				if (logger.isDebugEnabled()) {
					logger.debug(MESSAGES[3] + ReflectionUtil.getClassName(objClass) + "");
				}
			} catch (Exception e) {
				// Report the exception
				logger.error(MESSAGES[2] + objClass, e);
			}
		} else {
			// Remove the last element
			inst = Lists.removeAt(instList, size - 1);
			
			if (logger.isDebugEnabled()) {
				logger.debug(MESSAGES[0] + ReflectionUtil.toIdentityString(inst) + "");
			}
		}
		
		if (inst == null) {
			// This is bad, throw exception
			throw new IllegalStateException(MESSAGES[1] + objClass + "");
		}
		
		inst.activate();
		
		return inst;
	}

	/**
	 * Registers an instance of a Poolable to the registry.
	 * 
	 * @see com.fenvetra.ee.agent.util.ObjectRegistry#register(com.fenvetra.ee.agent.util.Poolable)
	 */
	public void register(Poolable newInst) {
		// Check for null and validity
		if (newInst == null || !newInst.isReusable()) {
			// Exit
			return;
		}
		
		// Find an array list of objects with this class
		ArrayList<Poolable> instList = instancesByClass.get(newInst.getClass());
		
		// If there object is new, add an array list to it
		if (instList == null) {
			instList = new ArrayList<Poolable>();
			Class objClass = newInst.getClass();
			instancesByClass.put(objClass, instList);
		}
		
		// Add the new instance to the end of the list
		instList.add(newInst);
		
		if (logger.isDebugEnabled()) {
			logger.debug(MESSAGES[4] + ReflectionUtil.toIdentityString(newInst) + "");
		}
		
		newInst.passivate();
	}

	/* (non-Javadoc)
	 * @see com.fenvetra.ee.agent.util.ObjectRegistry#getInstances()
	 */
	public Map<Class<Poolable>, ArrayList<Poolable>> getInstances() {
		return instancesByClass;
	}

	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int idx = 0, length = chars.length; idx < length; idx++) {
			int mask;
			switch (idx % 5) {
				default:
				mask = 35;
				break;

				case 0:
				mask = 68;
				break;

				case 1:
				mask = 44;
				break;

				case 2:
				mask = 68;
				break;

				case 3:
				mask = 24;
				break;
			}
			chars[idx] = (char)(chars[idx] ^ mask);
		}

		return (new String(chars)).intern();
	}
}
