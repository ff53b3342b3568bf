package com.fenvetra.ee.agent.util;

/** Receives the messages logged by a metrics collector. */
public interface ReportListener {
    void onMessage(String msg);
}
