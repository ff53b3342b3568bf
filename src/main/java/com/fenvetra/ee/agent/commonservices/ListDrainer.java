package com.fenvetra.ee.agent.commonservices;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

class ListDrainer
{

    static <T> void drainInto(ArrayList<T> values, ConcurrentLinkedQueue<T> src)
    {
        values.addAll(src);
    }

}
