/*
 * Starts a MemoryMonitorThread tied to this handle and interrupts it on stop; stop must only be
 * called after start.
 */
package com.fenvetra.ee.agent.util;

public class WorkerHandle {

    private Thread thread;

    public void start(){
        thread = new MemoryMonitorThread(this);
        this.thread.start();
    }

    public void stop(){
        this.thread.interrupt();
    }

}
