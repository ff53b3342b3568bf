package com.fenvetra.ee.util;

/** A checked failure of a file/XML utility. */
public class UtilException2 extends Exception {
    public UtilException2(Throwable cause) {
        super(cause);
    }
}
