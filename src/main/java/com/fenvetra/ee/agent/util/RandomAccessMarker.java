package com.fenvetra.ee.agent.util;

import java.util.RandomAccess;

/**
 * Marker for collections that support fast random access.
 */
public interface RandomAccessMarker extends RandomAccess {
}
