/*
 * A scheduled task that asks the owning RotatingFileLogger to roll its file over, and reports a
 * failure only once for each run of failures. A roll that succeeds clears the owner's reported
 * flag. A roll that fails sets the flag before printing, so later failures stay quiet until a roll
 * succeeds again.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

class ErrorReportingTask implements ManagedResource {

    final RotatingFileLogger owner;

    ErrorReportingTask(RotatingFileLogger rotatingFileLogger) {
        this.owner = rotatingFileLogger;
    }

    public void run() {
        try {
            owner.rollOverIfNeeded();
            // The flag is cleared only after rollOverIfNeeded returns normally, so the next
            // failure is reported again.
            RotatingFileLogger.setRollErrorReported(owner, false);
        } catch (Exception e) {
            //Only print if not already doing so
            if (!RotatingFileLogger.isRollErrorReported(owner)) {
                RotatingFileLogger.setRollErrorReported(owner, true);
                // The format receives three arguments: the base name, the current file's absolute
                // path and the exception message.
                owner.println2(String.format(messageFormat, RotatingFileLogger.getBaseName(owner), RotatingFileLogger.getCurrentFile(owner).getAbsolutePath(), e.getMessage()));
            }
        }
    }


    private final static String messageFormat = decode("");

    /**
     * Reverses the XOR encoding of a stored string.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The XOR key repeats every five characters and is chosen by the index modulo 5;
            // interning makes equal results share one instance.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
