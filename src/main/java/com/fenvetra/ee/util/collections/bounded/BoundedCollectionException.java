package com.fenvetra.ee.util.collections.bounded;

/**
 * An exception indicating that an attempt to exceed the bound of a bounded collection has been made.
 */
public class BoundedCollectionException extends Exception {
    private static final long serialVersionUID = 1L;

    BoundedCollectionException(String string) {
        super(string);
    }

    BoundedCollectionException(String string, Exception exception) {
        super(string, exception);
    }
}
