/*
 * After each intercepted method returns, passes a non-null return value to
 * AgentDiagnosticsService.registerFilteredObject; beforeMethod does nothing. A warning built
 * around the execution environment is logged when the return value is null. It is also logged
 * after the registration whenever AgentRuntimeFlags.breakLoops is set. The log text, the logger
 * name, the name and the description are built once at class load.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

import com.fenvetra.ee.agent.appagent.entrypoint.bciengine.MethodExecutionEnvironment;
import com.fenvetra.ee.agent.appagent.services.transactionmonitor.common.TransactionMonitorInterceptor;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.util.org.apache.log4j.Logger;

/**
 * Registers the return value of intercepted methods with the diagnostics service.
 */
public class ReturnValueInterceptor extends TransactionMonitorInterceptor {
	
	   /**
	    * Pieces of the warning text, filled by the static block below before any instance is
	    * created.
	    */
	   private static final String[] strings = new String[2];

	    private static char[] toXorChars(String s) {
	        char[] strChars = s.toCharArray();
	        if (strChars.length == 1) {
	            strChars[0] ^= 29;
	        }
	        return strChars;
	    }

	    /**
	     * Rewrites the array in place, XORing each char with a key picked by its index modulo 5,
	     * and interns the result so equal strings share one instance.
	     */
	    private static String xorDecode(char[] xorChars) {
	        for (int i = 0, len = xorChars.length; i < len; i++) {
	            xorChars[i] = (char) (xorChars[i] ^ (i % 5 == 0 ? 122 : ( i % 5 == 3 ? 70 : ( i % 5 == 2 ? 2 : ( i % 5 == 1 ? 70 : (int) 29) ))));
	        }
	        return new String(xorChars).intern();
	    }
	    static {
	    	strings[0] = xorDecode(toXorChars(""));
	    	strings[1] = xorDecode(toXorChars(""));
	    }
    private static Logger logger = Logger.getLogger(xorDecode(toXorChars("")));
    public static final String name = xorDecode(toXorChars(""));
	public static final String description = xorDecode(toXorChars(""));

	public ReturnValueInterceptor() {
		super();
	}

	@Override
	public void beforeMethod(MethodExecutionEnvironment env) {

	}

	@Override
	public void afterMethod(MethodExecutionEnvironment env) {
		Object retObj = env.getReturnValue();
		if (retObj != null) {
            AgentDiagnosticsService.registerFilteredObject(retObj);
            if (!AgentRuntimeFlags.breakLoops) {
                return;
            }
        }
        logger.warn(strings[1] + env + strings[0]);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

}
