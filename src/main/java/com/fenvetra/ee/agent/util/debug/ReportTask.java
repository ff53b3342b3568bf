/*
 * Runs MethodTimer.printReport for the timed executor and catches every Throwable. A caught
 * failure is logged through MethodTimer's logger with errorMessage, so nothing propagates out of
 * run.
 */
package com.fenvetra.ee.agent.util.debug;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

class ReportTask implements ManagedResource {
    public void run() {
    	try{
    		MethodTimer.printReport();
    	}catch(Throwable th){
            MethodTimer.getLogger().error(errorMessage, th);
    	}
    }
    
    /**
     * Decoded once, when the class initializes.
     */
    private final static String errorMessage = decode("");

    /**
     * Reverses the XOR encoding of a stored string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters by index; the decoded result is interned.
            switch (i % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 12;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 78;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
