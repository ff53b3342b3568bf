/*
 * Declares registering and unregistering TimeSpanListener callbacks per thread, and adding a
 * listener with no thread. It also covers flag tests, a deadline and an active switch.
 */
package com.fenvetra.ee.util.spi;

public interface ThreadMonitor {
    boolean hasFlag(int flag);
    long getDeadline();
    void addListener(TimeSpanListener listener);
    void register(Thread thread, TimeSpanListener listener);
    void unregister(Thread thread, TimeSpanListener listener);
    boolean isActive();
    void setActive(boolean active);
}
