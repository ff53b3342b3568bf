/*
 * Extends ThreadLocal so that one instance can act on its entry in every live thread, not just the
 * current one. A static block builds four strings, which refresh uses as reflective method names
 * and as parts of error text. refresh takes a snapshot of live threads and fetches each thread's
 * map object through ThreadLocal. It then calls a method on that map with this registry, collects
 * any failures, and throws them together at the end.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.agent.appagent.services.bciengine.spi.Marker;
import com.fenvetra.ee.agent.util.reflect.ReflectionException;
import com.fenvetra.ee.agent.util.reflect.ReflectionTypes;
import com.fenvetra.ee.agent.util.reflect.ReflectionUtil;

import java.util.Map;

/**
 * Extension of ThreadLocal providing utilities to manage its access across multiple Threads.
 */
public class ThreadLocalRegistry<T> extends ThreadLocal<T> implements Marker, ValueHolder<T> {


static {
	// Each of the four blocks XORs every character with the key character at index i mod 5. It
	// then interns the result and stores it at the next index. refresh uses strings[1] and
	// strings[3] as method names, and strings[2] and strings[0] around the thread in error text.
	String[] result = new String[4];
	 String ss ="";
	 char[] cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("gC\177m?"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();int ix = 0;
result[ix++] = ss;


	 ss ="";
	 cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("gC\177m?"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();
result[ix++] = ss;


	 ss ="";
	 cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("gC\177m?"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();
result[ix++] = ss;


	 ss ="";
	 cs = ss.toCharArray();
    for (int i = 0; i < (cs = cs).length; i++) {
        cs[i] = (char) (cs[i] ^ ("gC\177m?"
    		 .charAt(i % 5)));
    }
    ss = new String(cs).intern();
result[ix++] = ss;


	strings = result;
}
 private static final String[] strings;
    
    public ThreadLocalRegistry() {
        super();
    }


    /**
     * Clear the ThreadLocal instance on all Threads.
     * @throws com.fenvetra.ee.agent.util.reflect.ReflectionException Thrown if a reflective call fails for any thread.
     */
    @SuppressWarnings("unchecked")
    public void refresh() throws ReflectionException {
        // Holds the most recent failure, which becomes the cause of the exception thrown at the
        // end.
        ReflectionException accessException = null;
        
        // The key set serves as a snapshot of the threads alive at this moment. Threads started
        // afterwards are not visited.
        Map<Thread,StackTraceElement[]> allStackTraces = Thread.getAllStackTraces();
        StringBuilder errors = new StringBuilder();
         for (Thread thread : allStackTraces.keySet()) {
        	    Object threadLocalMap = null;
             try {
                 // Calls ThreadLocal's method named by strings[1] with the thread as its argument.
                 // A null result skips that thread.
                 threadLocalMap = ReflectionUtil.invokeCached(ThreadLocal.class, this, strings[1], ReflectionTypes.THREAD_ARGS, new Object[]{thread});

                 if (threadLocalMap != null) {
                     // The method named by strings[3] is looked up on the map's runtime class and
                     // called with this registry as its argument.
                     ReflectionUtil.invokeCached(threadLocalMap.getClass(),threadLocalMap,strings[3],ReflectionTypes.THREAD_LOCAL_ARGS,new Object[] { this });
                 }
             } catch (ReflectionException e) {
                 // A failure does not stop the loop. Each one appends its thread and exception
                 // text and replaces the kept cause.
                 errors.append(strings[2]+thread+strings[0]+e);
                 accessException = e;
             }
             // When threadLocalFlag is set, the walk ends after the first thread.
             if (AgentRuntimeFlags.threadLocalFlag) break;	            
        }
        
        // Thrown only after the loop, so one failing thread does not keep the others from being
        // processed. The message joins all collected failures.
        if (accessException != null) {
            throw new ReflectionException(errors.toString(), accessException);
        }

    }
}
