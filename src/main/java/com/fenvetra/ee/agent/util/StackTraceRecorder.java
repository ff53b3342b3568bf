package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.configuration.ScheduledExecutorProvider;
import com.fenvetra.ee.util.CurrentThreadHandle;
import com.fenvetra.ee.util.collections.ConcurrentReferenceMap;
import com.fenvetra.ee.util.collections.bounded.Boundable;
import com.fenvetra.ee.util.collections.bounded.BoundsGuard;
import com.fenvetra.ee.util.collections.bounded.BoundsListener;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.reflect.ClassNames;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;

/**
 * Singleton which runs on regular intervals and logs the stack traces recorded for
 * bounded structures that currently hold elements.
 * The stack traces are found by listening on the bounded structures.
 *
 */
class StackTraceRecorder implements ManagedResource, BoundsListener {

    private static final String[] strings = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

	static Logger log;
	
	//Interval in seconds between logging out the stack traces
    private static final long INTERVAL_SECONDS = 5*60;
    
    private static final String ownPackage;
    private static final String boundedPackage;

    
	static {
		log = Logger.getLogger(decode(prepare("")));
    	ownPackage = packageOf(StackTraceRecorder.class);
    	boundedPackage = packageOf(BoundsListener.class);
	}
    
    private static String packageOf(Class<?> clazz) {
    	String result="";
    	Package pack = clazz.getPackage();
    	if (pack != null) {
    		result = pack.getName();
    	} else {
    		//No Package available; take the prefix of the class name instead
    		String className = clazz.getName();
    		int pos =  className.lastIndexOf('.');
    		if (pos > 0) {
    			result = className.substring(0, pos);
    		}
    	}    	
    	return result;
    }
    

	/**
     * Stores bounded structures along with the stack
     * trace which operated on the bounded structure.
     */
    private final ConcurrentMap<BoundsGuard, StackTraceElement> stackTraces = new ConcurrentReferenceMap<BoundsGuard, StackTraceElement>();

    /**
     * Singleton instance
     */
    private static StackTraceRecorder instance;

    /**
     * Returns the singleton instance
     */
    public static final StackTraceRecorder getInstance() {
    	if (instance == null) {
    		createInstance();
    	}
		return instance;
    }
    
    private static final synchronized StackTraceRecorder createInstance() {
    	if (instance == null) {
    		instance = new StackTraceRecorder();
    	}
    	return instance;
    }

    private StackTraceRecorder() {
        if (log.isDebugEnabled() && JavaAgentBootExtension.isInitialized()) {
            // Schedule the stack trace recording to take place at a regular interval
        	ScheduledExecutorProvider.getInstance().scheduleAtFixedRate(this, INTERVAL_SECONDS, INTERVAL_SECONDS, AgentTimeUnit.SECONDS);
            log.debug(strings[7]);
        }
    }


    public void run() {
    	int debugFlag = AgentRuntimeFlags.verboseFlag;
        for (Map.Entry<BoundsGuard,StackTraceElement> ent:stackTraces.entrySet()) {
        	BoundsGuard boundsGuard = ent.getKey();
        	StackTraceElement stackTraceElement = ent.getValue();
        	Boundable boundable = boundsGuard.getCollection();
        	// Log the stack trace in conjunction with
        	// the state of the associated Boundable.
            int boundableSize = boundable.getCount();
            if (boundableSize > 0) {
                log.debug(strings[4] + ClassNames.simpleName(boundable.getClass())+strings[6] +
                        stackTraceElement.toString()
                        + (boundsGuard.getStatus() != null ? strings[5] + boundsGuard.getStatus() : "") +
                        strings[3] + boundableSize +strings[1] +
                        boundsGuard.getLimit() +strings[2] +
                        boundsGuard.getPolicy().toString());
            }
            if (debugFlag != 0) {
            	break;
            }
        }
    }

    /**
     * Records, for the given bounded structure, the first stack frame which lies outside
     * the excluded packages.
     */
    public void onBoundsChanged(BoundsGuard bounds) {
    	int debugFlag = AgentRuntimeFlags.verboseFlag;
		if (log.isDebugEnabled()) {
			StackTraceElement[] stack = StackTraces.getStackTrace(new CurrentThreadHandle());
			if (stack != null) {
				for (int idx=0; idx<stack.length; idx++) {
					String className = stack[idx].getClassName();
					if ((strings[0].isEmpty() || !className.startsWith(strings[0])) &&
					    !className.startsWith(ownPackage)&&
					    !className.startsWith(boundedPackage)) {
						stackTraces.put(bounds, stack[idx]);
						break;
					}
					if (debugFlag != 0) {
						break;
					}
				}
			}
        }
    }

    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 49;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
