package com.fenvetra.ee.util;

/** A checked failure of a file/XML utility. */
public class UtilException extends Exception {
    public UtilException(Throwable cause) {
        super(cause);
    }
}
