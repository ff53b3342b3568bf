package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;

/**
 * Any general DTO objects associated with businesstransaction. As of now just handles associatedSLA with objects.
 */
@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public abstract class ABusinessTransactionObject extends AAppConfigObject
{

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /** The SLA parameters associated with this object */
    @FieldOrder(2)
    private SLA sla;


    /** Return the SLA parameters associated with this object */
    public SLA getSla()
    {
        return sla;
    }

    /**
     * Sets the SLA parameters associated with this object
     *
     * @param sla The {@link SLA} parameters associated with this object
     */
    public void setSla(SLA sla)
    {
        this.sla = sla;
    }


    /** Returns a SLA object with default values. */
    public static SLA getDefaultSLA()
    {
        SLA sla = new SLA();
        sla.setAverageResponseTimeThreshold(new com.fenvetra.ee.controller.api.dto.Threshold(15000, 30000));
        sla.setErrorsPerMinuteThreshold(new com.fenvetra.ee.controller.api.dto.Threshold(20, 100));

        return sla;
    }
}
