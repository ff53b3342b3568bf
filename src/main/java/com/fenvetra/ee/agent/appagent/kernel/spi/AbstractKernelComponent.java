package com.fenvetra.ee.agent.appagent.kernel.spi;

import com.fenvetra.util.org.apache.log4j.Logger;

/** Base of the kernel's helper components: holds the logger they report through. */
public abstract class AbstractKernelComponent {
    protected final Logger logger;

    protected AbstractKernelComponent(Logger logger) {
        this.logger = logger;
    }

    /** @return the type name the component's management bean is registered under. */
    protected abstract String getMBeanTypeName();
}
