package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Marker;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionTypes;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;
import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * Utility class to clear ThreadLocal state for one or more ThreadLocalRegistry
 */
public class ThreadLocalCleaner { 


static {
	String[] result = new String[3];
	 String ss ="";
	 char[] cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("{\001me\032"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();int ix = 0;
result[ix++] = ss;


	 ss ="";
	 cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("{\001me\032"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();
result[ix++] = ss;


	 ss ="";
	 cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("{\001me\032"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();
result[ix++] = ss;


	strings = result;
}
 private static final String[] strings;

    /**
     * Resets the given registries for one thread through reflection.
     * @param thread The Thread to act on.
     * @param logger A logger to log to
     * @param markers The markers; only ThreadLocalRegistry instances are handled.
     */
    @SuppressWarnings({"unchecked", "ThrowableInstanceNeverThrown"})
    public static void clearThreadLocals(Thread thread, Logger logger, Marker...markers) {
        boolean flag = AgentRuntimeFlags.threadLocalFlag;
        for (Marker t : markers) {
        	if (t instanceof ThreadLocalRegistry || flag) {
			final ThreadLocalRegistry tlr = (ThreadLocalRegistry) t;
			try {
				Object threadLocalMap = ReflectionUtil.invokeCached(
						ThreadLocal.class,
						tlr, strings[0],
						ReflectionTypes.THREAD_ARGS,
						new Object[] { thread });

				if (threadLocalMap != null) {
					ReflectionUtil.invokeCached(
							threadLocalMap.getClass(),
							threadLocalMap, strings[1],
							ReflectionTypes.THREAD_LOCAL_ARGS,
							new Object[] { tlr });
				}
			} catch (ReflectionException e) {
				logger.warn(strings[2] + thread, e);
			}
		}
		if (flag) break;
        }
    }
}
