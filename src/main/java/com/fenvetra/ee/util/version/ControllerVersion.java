package com.fenvetra.ee.util.version;

public final class ControllerVersion {
    private ControllerVersion() {
    }

    /** Size tier of a controller installation. */
    public enum Size {
        SMALL, MEDIUM, LARGE, HUGE
    }
}
