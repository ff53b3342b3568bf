package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.ee.util.logging.ILogger;

/** Holds the logger the kernel's own messages go to. */
public final class KernelLogging {
    private static volatile ILogger logger;

    private KernelLogging() {
    }

    public static void setLogger(ILogger log) {
        logger = log;
    }
}
