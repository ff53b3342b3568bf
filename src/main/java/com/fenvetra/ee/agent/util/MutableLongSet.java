package com.fenvetra.ee.agent.util;

/** A set of long values that can be changed. */
public interface MutableLongSet extends ReadableLongSet {
}
