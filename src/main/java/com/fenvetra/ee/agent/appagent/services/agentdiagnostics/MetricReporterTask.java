/*
 * On each run, reports the memory size of tracked objects as average metrics under their class
 * names. run() merges three object-to-name maps by identity and measures each object through the
 * probe's MemoryInfo on every retry-count-th run. It caches each size in megabytes per class name
 * in lastAverages. On the other runs it reports the cached value again without measuring.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.apm.appagent.api.IMetricAndEventReporter;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentContext;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.util.javaspecific.ManagedResource;
import com.fenvetra.ee.util.memory.MemoryInfo;
import com.fenvetra.ee.util.memory.MemoryProbe;
import com.fenvetra.util.org.apache.log4j.Logger;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reports memory metrics for the objects it is provided.
 */
public class MetricReporterTask implements ManagedResource {

    private static Logger logger;
    private AgentContext agentContext;
    private Map<Object, String> registeredObjectNames;
    private Map<Object, String> filteredObjectNames;
    private Map<Object, String> objectNames;
    private Set<String> excludedNames;
    private int runCounter;
    private Map<String, Long> lastAverages;
    private MemoryProbe memoryProbe;
    /**
     * Memory counts are reported in Megabytes which is a million bytes
     */
    private int divisor = 1000000;

    /**
     * MetricReporterTask that reports object sizes for the given objects
     * @param agentContext
     * @param memoryProbe 
     * @param excludedNames 
     * @param filteredObjectNames 
     * @param registeredObjectNames 
     * @param objectNames names of the given objects
     */
    public MetricReporterTask(AgentContext agentContext, Map<Object, String> registeredObjectNames, Map<Object, String> filteredObjectNames,
			Map<Object, String> objectNames, Set<String> excludedNames, MemoryProbe memoryProbe) {
        super();
        this.agentContext = agentContext;
        // The maps are stored by reference, not copied, so entries their owner adds later are seen
        // on the next run.
        this.objectNames = objectNames;
        this.registeredObjectNames = registeredObjectNames;
        this.filteredObjectNames = filteredObjectNames;
        this.excludedNames = excludedNames;
        this.memoryProbe = memoryProbe;
        runCounter = 0;
        // Holds the last measured size per class name, which runs that do not measure report
        // again.
        this.lastAverages = new HashMap<String, Long>();
    }

    public void run() {
    	boolean breakLoops = AgentRuntimeFlags.breakLoops;
        // Metrics are reported only when DiagnosticsFlags.isFailed() returns true and at least one
        // object map is non-empty; otherwise only a debug line is logged.
        if (!DiagnosticsFlags.isFailed()
		|| (registeredObjectNames.isEmpty() && filteredObjectNames.isEmpty() && objectNames.isEmpty())) {
	        if (logger.isDebugEnabled()) {
	            logger.debug(strings[0] + DiagnosticsFlags.isFailed() + strings[2] + registeredObjectNames.size() + "");
	        }
        } else {
	        try {
	   
	            IMetricAndEventReporter reporter = this.agentContext.getAgent().getLifeCycleManager().getMetricAndEventReporter();
	            // Example with retry count 3: a run at counter 0 measures and resets, then the
	            // counter becomes 1, 2 and 3 on the following runs, and at 3 it measures again, so
	            // every third run measures. A retry count of 0 throws ArithmeticException, which
	            // the catch below logs.
	            boolean takeMeasurement = ((runCounter % DiagnosticsFlags.getRetryCount()) == 0) ? true : false;
	            if (takeMeasurement) {
	                runCounter = 0;
	            }
	
	            // Identity keys keep equal but distinct objects apart; because of the insertion
	            // order, a name from filteredObjectNames overrides the other maps' name for the
	            // same object.
	            IdentityHashMap<Object, String> allObjects = new IdentityHashMap<Object, String>();
	            allObjects.putAll(objectNames);
	            allObjects.putAll(registeredObjectNames);
	            allObjects.putAll(filteredObjectNames);
	            
	            // One MemoryInfo from the probe is reused for every object in this run.
	            MemoryInfo memoryInfo = memoryProbe.getMemoryInfo();
	            
	            for (Object o : allObjects.keySet()) {
	                String className = allObjects.get(o);
	                if (takeMeasurement) {
	                    reportMemory(reporter, memoryInfo, o, className);
	                    if (breakLoops)
	                    	reportAverage(reporter, className);
	                } else {
	                	reportAverage(reporter, className);
	                }
	                if (breakLoops)
	                	break;
	            }
	            runCounter++;
	        } catch (Throwable e) {
	            // On failure, runCounter is not incremented, so if the failed run was a measuring
	            // one, the counter stays 0 and the next run measures again.
	            logger.error(strings[1], e);
	        }
        }
    }
	private void reportAverage(IMetricAndEventReporter reporter, String className) {
		
		// Before a class's first measurement there is no cached value, so nothing is reported for
		// it.
		Long lastAverage = lastAverages.get(className);
		
		if(lastAverage != null) {
		    reporter.reportAverageMetric(className, lastAverage);
		}
	
		if (logger.isDebugEnabled()) {
		    logger.debug(strings[6] + className + strings[7] + lastAverage);
		}
	}

	private void reportMemory(IMetricAndEventReporter reporter, MemoryInfo memoryInfo, Object o, String className) {
		
		long start = System.currentTimeMillis();
		// The exclusion flag is set on the shared MemoryInfo before each measurement, so each
		// object is measured with its own flag rather than the previous object's.
		memoryInfo.setExcluded(excludedNames.contains(className));
		
		long sizeMb = memoryInfo.measureSize(o, className, -1L) / divisor;
		// This cached size is what reportAverage reports on runs that do not measure.
		lastAverages.put(className, sizeMb);
		
		reporter.reportAverageMetric(className, sizeMb);
		if (logger.isDebugEnabled()) {
		    logger.debug(strings[3] + className + strings[5] + sizeMb + strings[4] + (System.currentTimeMillis() - start));
		}
	}
	
    private static final String[] strings = new String[8];

    private static char[] toXorChars(String s) {
        char[] strChars = s.toCharArray();
        if (strChars.length == 1) {
            strChars[0] ^= 'h';
        }
        return strChars;
    }

    private static String xorDecode(char[] xorChars) {
        for (int i = 0, len = xorChars.length; i < len; i++) {
            xorChars[i] = (char) (xorChars[i] ^ (i % 5 == 0 ? 7 : ( i % 5 == 3 ? 15 : ( i % 5 == 2 ? 43 : ( i % 5 == 1 ? 'E' : (int) 'h') ))));
        }
        return new String(xorChars).intern();
    }
    static {
        logger = Logger.getLogger(xorDecode(toXorChars("")));
    	strings[0] = xorDecode(toXorChars(""));
    	strings[1] = xorDecode(toXorChars(""));
    	strings[2] = xorDecode(toXorChars(""));
    	strings[3] = xorDecode(toXorChars(""));
    	strings[4] = xorDecode(toXorChars(""));
    	strings[5] = xorDecode(toXorChars(""));
    	strings[6] = xorDecode(toXorChars(""));
    	strings[7] = xorDecode(toXorChars(""));

    }
}
