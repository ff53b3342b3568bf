/*
 * Counts intercepted method calls per thread and per class name, and writes those counts to files
 * when asked. onMethodBeginTracked finds or creates the current thread's map and that class's
 * CallCounter and increments it. When the configured size limit is positive, it also records a
 * space-joined stack trace as a detail. dumpAndReset atomically swaps in an empty map, then writes
 * one file per thread listing the counters with their details and a total. A per-thread reentry
 * guard keeps the tracker's own class loading, stack capture and file writing from being counted.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.kernel.bootimpl.FastInterceptorClassRegistry;
import com.fenvetra.ee.agent.appagent.services.bciengine.AbstractBciMethodInterceptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Counts intercepted calls per thread and class and dumps the counts to files.
 */
public class MemoryTracker extends AbstractBciMethodInterceptor {
	
	/** Call counters per thread, keyed by class name */
	private final AtomicReference<Map<String,Map<String, CallCounter>>> trackersByThread = new AtomicReference<Map<String,Map<String, CallCounter>>>(newTrackerMap());
	
	/**
	 * Concurrent maps let application threads add entries while dumpAndReset iterates over a
	 * swapped-out map.
	 */
	private Map<String,Map<String, CallCounter>> newTrackerMap() {
		return new ConcurrentHashMap<String,Map<String, CallCounter>>();
	}
	private Map<String, CallCounter> newDetailMap() {
		return new ConcurrentHashMap<String, CallCounter>();
	}

	/** Guards against re-entry while the tracker does its own work */
	ThreadLocal<Boolean> reentryGuard = new ThreadLocal<Boolean>();

	@Override
	public Object onMethodBeginTracked(Object invokedObject, String className,
			String methodName, Object[] params, int id) {
		
		// A set guard means this thread is already inside tracker code, for example when
		// Class.forName below initializes a class whose methods are intercepted; returning early
		// prevents recursion and self-counting.
		if(reentryGuard.get() != null) return null;
		reentryGuard.set(Boolean.TRUE);
		try {
		
			// Calls on abstract classes are not counted; a class that cannot be found by name is
			// treated as not abstract and is counted.
			if(isAbstractClass(className)) return null;
	
	        Map<String,Map< String, CallCounter>> currentTracker = trackersByThread.get();
	        Thread t = Thread.currentThread();
			// The key joins thread name and id with no separator, so thread "main" with id 1
			// becomes "main1".
			String tName = t.getName()+""+t.getId();
			// Only the current thread creates the entry for its own key, so this check-then-put
			// does not race with other threads on that key.
			Map<String, CallCounter> threadCallers = currentTracker.get(tName);
			if(threadCallers == null) {
				threadCallers = newDetailMap();
				currentTracker.put(tName, threadCallers);
			}
			
			String stackTrace = null;
			if(DiagnosticsConfigManager.getSizeLimit() > 0)
				stackTrace = captureStackTrace(DiagnosticsConfigManager.getSizeLimit());

			// There is one CallCounter per class name within a thread; the method name is not part
			// of the key.
			CallCounter cc = threadCallers.get(className);
			if(cc == null) {
				cc = new CallCounter(this, className);
				threadCallers.put(className, cc);
			}
			cc.count.incrementAndGet();
			if(stackTrace != null) {
				cc.recordDetail(stackTrace);
			}
		} finally {
			reentryGuard.remove();
		}
		return null;
	}
	
	private String captureStackTrace(int sizeLimit) {
		String str;
		boolean breakLoops = AgentRuntimeFlags.breakLoops;
		// Reading starts at index 4, which skips the top four frames, beginning with
		// Thread.getStackTrace, this method and onMethodBeginTracked; lim caps how many frames are
		// appended.
		int count = 4, lim = sizeLimit;
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		
		StringBuffer buf = new StringBuffer();
		// Example: with sizeLimit 2 and a ten-frame stack, frames 4 and 5 are appended as " f4
		// f5"; with breakLoops set, only frame 4 is kept.
		while(lim-- != 0) {
		   
			if(stack.length <= count) 
				break;
			
			str = " "+stack[count++];
			buf.append(str);
			if(breakLoops) 
				break;
		}
		
		// Each frame was prefixed with a space, so dropping the first char leaves the frames
		// separated by single spaces, which dumpAndReset later splits back apart.
		return buf.substring(1);
	}
	
	/**
	 * do nothing
	 */
	@Override
	public void onMethodEndTracked(Object invokedObject, Object returnValue, String className, String methodName,
			Object[] params, Throwable throwable, Object state, int id) {
		//Do nothing
	}

	@Override
	public int getInterceptorId() {
		return interceptorId;
	}

	private boolean isAbstractClass(String className) {
        boolean result = false;
        try {
            Class<?> cls = Class.forName(className);
            result = Modifier.isAbstract(cls.getModifiers());
        } catch (ClassNotFoundException e) {
        }
        return result;
    }

	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}
	

    public void dumpAndReset() {
		boolean breakLoops = AgentRuntimeFlags.breakLoops;
		/* set reentry guard so the locking, etc. in this segment doesn't play with the metrics */
		reentryGuard.set(Boolean.TRUE);
		
		// dumpCounter goes into each file name, so every dump writes new files rather than
		// overwriting earlier ones.
		dumpCounter++;

		try {
			// create new tracker before reading old one
			Map<String, Map<String, CallCounter>> currentTracker = trackersByThread.getAndSet(newTrackerMap());
			DiagnosticsConfigManager.log.info(strings[6] + new Date());

			for (String threadName : currentTracker.keySet()) {

				// The path is the log directory, then the sanitized thread key as a subdirectory,
				// then a file name made of a table prefix, the dump number and a table suffix.
				File file = new File(DiagnosticsConfigManager.getLogFilePath() + File.separator
						+ sanitizeFileName(threadName) + File.separator + strings[1]
						+ dumpCounter + strings[5]);
				// Missing per-thread directories are created before the writer opens; passing
				// false to FileWriter truncates any existing file.
				if (!file.getParentFile().exists())
					file.getParentFile().mkdirs();

				final FileWriter out = new FileWriter(file.getAbsolutePath(), false);

				Map<String, CallCounter> tracker = currentTracker.get(threadName);
				int totalCount = 0;
				// totalCount sums this thread's counters and is written at the end of the file;
				// with breakLoops set, only the first counter is summed.
				for (CallCounter item : tracker.values()) {
					totalCount += item.count.get();
					if(breakLoops)
						break;
				}
				List<CallCounter> trackerList = new ArrayList<CallCounter>();
				trackerList.addAll(tracker.values());
				// The order comes from CallCounter's own comparison.
				Collections.sort(trackerList);

				// The header and blank line are written only when stack capture is off, that is,
				// when the size limit is zero or negative.
				if(0 >= DiagnosticsConfigManager.getSizeLimit())  {
					out.write(strings[4]);
					out.write(lineSeparator);
					out.write(lineSeparator);
				}
				
				for (CallCounter cc : trackerList) {
					out.write(cc.count.get() + strings[7] + CallCounter.getName(cc));
					out.write(lineSeparator);
					if (CallCounter.getDetailCounts(cc) != null) {
						for (String detail : CallCounter.getDetailCounts(cc).keySet()) {

							// Details are stack traces joined by spaces, so temp[0] is the top
							// recorded frame and is written with the detail's count; the remaining
							// frames go on their own lines.
							String[] temp = detail.split(" ");
							out.write(strings[3]+temp[0]+strings[9]
							          +CallCounter.getDetailCounts(cc).get(detail));
							
							for(int i = 1; i < temp.length; i++) {
								out.write(lineSeparator);
								out.write(strings[2] + temp[i]);
								if(breakLoops)
									break;
							}
								
							out.write(lineSeparator);
							if(breakLoops)
								break;
						}
					}
					out.write(lineSeparator);
					if(breakLoops)
						break;
				}
				out.write(strings[8] + totalCount);
				DiagnosticsConfigManager.log.info(strings[10] + file.getParent() + ""	+ file.getName()
						+ strings[0] + totalCount + "");
				out.close();
				if(breakLoops)
					break;
			}
		} catch (IOException e) {
			// An IOException ends the whole dump: the remaining threads are not written, and their
			// counts are not put back into trackersByThread.
			e.printStackTrace();
		} finally {
			// The guard is cleared even on failure, so later intercepted calls on this thread are
			// counted again.
			reentryGuard.remove();
		}
	}
	
	/*
	 * Substitute any non-alphanumeric characters with an underscore
	 */
	private String sanitizeFileName(String s) {
       // Keeps ASCII lowercase letters (97-122), uppercase letters (65-90) and digits (48-57), and
       // replaces every occurrence of any other char in s with '_'; for example "pool-1 worker"
       // becomes "pool_1_worker". With breakLoops set, only the first char is checked.
       int numericCode;
	   boolean breakLoops = AgentRuntimeFlags.breakLoops;
       for(char c : s.toCharArray()) {
    	   numericCode = c;
    	   if((numericCode >= 97 && numericCode <= 122)
             ||(numericCode >= 65 && numericCode <= 90)
             ||(numericCode >= 48 && numericCode <=57)) {
    	   } else {
    		   s = s.replace(c,'_');
    	   }
    	   if(breakLoops) 
    		   break;
       }
       
       return s;
	}
	
	 private static final String[] strings = new String[11];

	    private static char[] toXorChars(String s) {
	        char[] strChars = s.toCharArray();
	        if (strChars.length == 1) {
	            strChars[0] ^= ';';
	        }
	        return strChars;
	    }

	    private static String xorDecode(char[] xorChars) {
	        for (int i = 0, len = xorChars.length; i < len; i++) {
	            xorChars[i] = (char) (xorChars[i] ^ (i % 5 == 0 ? (int) 'K'
	                    : ( i % 5 == 3 ? 81
	                    								: ( i % 5 == 2 ? 19
	                    															: ( i % 5 == 1 ? 'E'
	                    																						 : ';' )))));
	        }
	        return new String(xorChars).intern();
	    }
	    static {
	    	strings[0] =  xorDecode(toXorChars(""));
	    	strings[1] =  xorDecode(toXorChars(""));
	    	strings[2] =  xorDecode(toXorChars(""));
	    	strings[3] =  xorDecode(toXorChars(""));
	    	strings[4] =  xorDecode(toXorChars(""));
	    	strings[5] =  xorDecode(toXorChars(""));
	    	strings[6] =  xorDecode(toXorChars(""));
	    	strings[7] =  xorDecode(toXorChars(""));
	    	strings[8] =  xorDecode(toXorChars(""));
	    	strings[9] =  xorDecode(toXorChars(""));
	    	strings[10] =  xorDecode(toXorChars(""));
	    }
	    private static final String name = xorDecode(toXorChars(""));
	    private static final String description = xorDecode(toXorChars(""));
	    /**
	     * The counter is incremented once per dump and is never reset.
	     */
	    int dumpCounter=0;
	    /**
	     * The ordinal of this interceptor's entry in the registry enum, returned by
	     * getInterceptorId.
	     */
	    public static final int interceptorId = FastInterceptorClassRegistry.Id.MemoryTrackerInterceptor.ordinal();
	    private static final String lineSeparator;
    static {
    	String key = xorDecode(toXorChars(""));
    	// Uses the platform separator when key is empty, otherwise the value of the system
    	// property named by key.
    	lineSeparator = key.isEmpty() ? System.lineSeparator() : System.getProperty(key);
    }
}
