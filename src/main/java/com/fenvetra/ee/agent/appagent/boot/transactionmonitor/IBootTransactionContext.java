package com.fenvetra.ee.agent.appagent.boot.transactionmonitor;
public interface IBootTransactionContext {
    /** Enters a socket read; returns the nesting depth, 1 for the outermost. */
    int startOfSocketRead();
    void endOfSocketRead();
    int startOfSocketWrite();
    void endOfSocketWrite();
    void socketBytesRead(long durationMs, long bytes);
    void socketBytesWritten(long durationMs, long bytes);
}
