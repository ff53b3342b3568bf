/*
 * Looks up agent services through the process-wide boot extension and its service provider,
 * turning any failure into a null result. getJmxService builds on getBootService: it asks for the
 * service registered under a name from the class's string table, casts it to JmxService and
 * returns that service's status handle. Both methods log failures only when a logger is passed in.
 * The string table is filled once, at class load, by the static initializer.
 */
package com.fenvetra.ee.agent.appagent.kernel;

import com.fenvetra.ee.agent.appagent.kernel.boot.JavaAgentBootExtension;
import com.fenvetra.ee.agent.appagent.kernel.spi.JmxServiceHandle;
import com.fenvetra.ee.agent.appagent.kernel.spi.AgentService;
import com.fenvetra.ee.agent.appagent.kernel.spi.BootServiceProvider;
import com.fenvetra.ee.agent.appagent.services.jmxservice.JmxService;
import com.fenvetra.util.org.apache.log4j.Logger;

public abstract class AgentServices {
    /**
     * Catching Throwable means that a failed singleton lookup, a null provider (a
     * NullPointerException on the next line) or an exception from the provider all end in a null
     * return instead of propagating. Passing a null log silences the error message.
     */
    public static AgentService getBootService(String serviceClassName, Logger log) {
        AgentService service = null;
        try {
            BootServiceProvider serviceProvider = JavaAgentBootExtension.getInstance().getBootServiceProvider();
            service = serviceProvider.getService(serviceClassName);
        } catch (Throwable t) {
            if (log != null) {
                log.error(strings[2] + serviceClassName, t);
            }
        }

        return service;
    }

    public static JmxServiceHandle getJmxService(Logger log) {
        JmxServiceHandle service = null;
        try {
            // A service that is not a JmxService raises ClassCastException, which the catch below
            // turns into a null return.
            JmxService jmxService = (JmxService) getBootService(
                    strings[1], log);
            // getBootService returns null on any lookup failure, so this check keeps getStatus
            // from being called on null.
            if (jmxService != null) {
                service = jmxService.getStatus();
            }
        } catch (Throwable t) {

            if (log != null) {
                log.error(strings[0], t);
            }
        }
        return service;
    }

    private static final String[] strings;
    static {
        // Each of the three entries is built the same way: its characters are XORed in place, and
        // the result is interned.
        String[] localStrings = new String[3];
        char[] key = "".toCharArray();
        char[] primaryValue= key;
        int i = 0;
        for(int s1 = primaryValue.length; s1 > i; ++i) {
            // The mask cycles with the index modulo 5. For example, index 7 gives 7 % 5 = 2, so
            // that character is XORed with 64.
            primaryValue[i]= ((char)(primaryValue[i] ^ (i % 5 == 0?29:(i % 5 == 1?106:(i % 5 == 2?64:(i % 5 == 3?47:72))))));
        }
        String secondaryValue = new String(primaryValue).intern();
        localStrings[0]= secondaryValue;

        char[] key1 = "".toCharArray();
        char[] primaryValue1= key1;
        int i1 = 0;
        for(int s2 = primaryValue1.length; s2 > i1; ++i1) {
            primaryValue1[i1]= ((char)(primaryValue1[i1] ^ (i1 % 5 == 0?29:(i1 % 5 == 1?106:(i1 % 5 == 2?64:(i1 % 5 == 3?47:72))))));
        }
        String secondaryValue1 = new String(primaryValue1).intern();
        localStrings[1]= secondaryValue1;

        char[] key2 = "".toCharArray();
        char[] primaryValue2= key2;
        int i2 = 0;
        for(int s3 = primaryValue2.length; s3 > i2; ++i2) {
            primaryValue2[i2]= ((char)(primaryValue2[i2] ^ (i2 % 5 == 0?29:(i2 % 5 == 1?106:(i2 % 5 == 2?64:(i2 % 5 == 3?47:72))))));
        }
        String secondaryValue2 = new String(primaryValue2).intern();
        localStrings[2]= secondaryValue2;

        strings= localStrings;
    }
}
