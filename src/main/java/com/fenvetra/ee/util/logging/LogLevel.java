/*
 * Severity levels ordered from least to most severe; loggers compare them by their order in this
 * enum.
 */
package com.fenvetra.ee.util.logging;

public enum LogLevel {
    TRACE, DEBUG, INFO, WARN, ERROR, FATAL
}
