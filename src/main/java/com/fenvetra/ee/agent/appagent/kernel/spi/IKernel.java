/*
 * Exposes the kernel's configuration manager to callers holding the kernel.
 */
package com.fenvetra.ee.agent.appagent.kernel.spi;

public interface IKernel {
    IConfigManager getConfigManager();
}
