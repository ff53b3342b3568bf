/*
 * Immutable pairing of a value of type E with an int position.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

public class IndexedCallElement<E>
{
    public IndexedCallElement(E e, int i)
    {
        this.callElement = e;
        this.index = i;
    }

    public final E callElement;
    public final int index;
}
