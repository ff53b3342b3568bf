package com.fenvetra.ee.controller.api.dto.transactionmonitor;

public class IndexedCallElement
{
    public IndexedCallElement(CallElement e, int i)
    {
        this.callElement = e;
        this.index = i;
    }

    public final CallElement callElement;
    public final int index;
}
