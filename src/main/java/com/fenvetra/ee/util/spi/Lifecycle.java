/*
 * Extends ManagedResource with open, an interruptible wait for close, and an enabled switch.
 */
package com.fenvetra.ee.util.spi;

import com.fenvetra.ee.util.javaspecific.ManagedResource;

public interface Lifecycle extends ManagedResource {
    void open();
    void awaitClose() throws InterruptedException;
    void setEnabled(boolean enabled);
}
