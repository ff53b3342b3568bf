/*
 * Recycles CallElement instances through one shared static list: acquire removes the last pooled
 * element or makes a new one when the list is empty. Release resets an element, resets its
 * resolved call if it still has one, and puts it back on the list. Every list access locks on the
 * list itself.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.fenvetra.ee.util.collections.CollectionUtils2;

import java.util.ArrayList;

/**
 * A pool for CallElement objects.
 */
public class CallElementPool
{
    public static final ArrayList<CallElement> pool = new ArrayList<CallElement>();
    private static final int maxSize = 10000;

    public static CallElement acquire()
    {
        synchronized (pool)
        {
            final int size = pool.size();
            return size == 0 ? new CallElement() : CollectionUtils2.removeAt(pool, size - 1);
        }
    }

    public static void release(CallElement e)
    {
        synchronized (pool)
        {
            // Once 10000 elements are pooled, a released one is dropped without being reset.
            if (pool.size() < maxSize)
            {
                e.reset();
                if (e.getResolvedCall() != null)
                {
                    release(e.getResolvedCall());
                }
                pool.add(e);
            }
        }
    }

    public static void release(ResolvedCall call)
    {
        call.reset();
    }

    public static void clear()
    {
        synchronized (pool)
        {
            pool.clear();
        }
    }
}
