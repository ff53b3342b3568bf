/*
 * Moves queue elements into a list, peeking first so an element the list refuses stays queued.
 */
package com.fenvetra.ee.agent.commonservices;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

class ListDrainer
{

    static <T> void drainInto(ArrayList<T> values, ConcurrentLinkedQueue<T> src)
    {
        for (T v; (v = src.peek()) != null && values.add(v); ) src.poll();
    }

}
