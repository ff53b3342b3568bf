/*
 * Adds nothing to Callable; implementers supply call(), returning V.
 */
package com.fenvetra.ee.util.javaspecific;

import java.util.concurrent.Callable;

public interface Task<V>
extends Callable<V> {
}
