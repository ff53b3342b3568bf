/*
 * Adds no members to Runnable; implementers supply run() alone.
 */
package com.fenvetra.ee.util.javaspecific;

public interface ManagedResource
extends Runnable {
}
