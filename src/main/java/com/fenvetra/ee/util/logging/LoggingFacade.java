package com.fenvetra.ee.util.logging;

/** A Logger2 handed to property evaluation to report bad values. */
public interface LoggingFacade extends Logger2 {
}
