/*
 * A DefaultIntState that must be given its start value; it adds no behaviour.
 */
package com.fenvetra.ee.util.javaspecific;

public class IntStateImpl extends DefaultIntState {
    public IntStateImpl(int initialValue) {
        super(initialValue);
    }
}
