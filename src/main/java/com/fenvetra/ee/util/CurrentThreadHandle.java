package com.fenvetra.ee.util;

/** Captures the current thread's stack where it is created; read it with getStackTrace(). */
public class CurrentThreadHandle extends Throwable {
    private static final long serialVersionUID = 1L;

    public CurrentThreadHandle() {
        super(null, null, false, true);
    }
}
