/*
 * Declares a single no-argument reset method; EventSink extends it.
 */
package com.fenvetra.ee.agent.commonservices;

public interface Resettable
{
    void reset();
}
