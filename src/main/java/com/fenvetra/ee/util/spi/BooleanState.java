/*
 * Declares get, set, update and combine operations on one boolean flag.
 */
package com.fenvetra.ee.util.spi;

public interface BooleanState {
    void setFlag(boolean value);
    boolean getFlag();
    boolean updateFlag(boolean value);
    boolean combineFlags(boolean oldValue, boolean newValue);
}
