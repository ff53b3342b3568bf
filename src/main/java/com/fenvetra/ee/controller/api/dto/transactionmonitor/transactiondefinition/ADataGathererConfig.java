/*
 * Abstract base for data gatherer configurations that holds three boolean flags:
 * attachToNewDiscoveredBTs, enabledForApm and enabledForAnalytics. Each flag is a plain field read
 * and written only through its getter and setter, with no checks, and stays false until set.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.AAppConfigObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;

@DtoDescriptor(protoFile = "TransactionMonitor.proto")
public abstract class ADataGathererConfig extends AAppConfigObject implements SingularitySerializable
{

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /**
     * if true, then attach to new discovered BTs by default.
     */
    @FieldOrder(2)
    private boolean attachToNewDiscoveredBTs;

    /**
     * if true, enabled for APM
     */
    @FieldOrder(3)
    private boolean enabledForApm;

    /**
     * if true, enabled for analytics
     */
    @FieldOrder(4)
    private boolean enabledForAnalytics;


    /**
     * Each concrete subclass must return a copy of its own type; the Application parameter is
     * handed to that implementation, and none of the flags here are copied by this class itself.
     */
    public abstract ADataGathererConfig deepCopy(Application sourceApplication);


    public boolean isAttachToNewDiscoveredBTs()
    {
        return attachToNewDiscoveredBTs;
    }


    public void setAttachToNewDiscoveredBTs(boolean attachToNewDiscoveredBTs)
    {
        this.attachToNewDiscoveredBTs = attachToNewDiscoveredBTs;
    }


    public boolean isEnabledForApm()
    {
        return enabledForApm;
    }

    /**
     * The APM and analytics flags are independent, so both may be true or both false at once.
     */
    public void setEnabledForApm(boolean enabledForApm)
    {
        this.enabledForApm = enabledForApm;
    }


    public boolean isEnabledForAnalytics()
    {
        return enabledForAnalytics;
    }

    public void setEnabledForAnalytics(boolean enabledForAnalytics)
    {
        this.enabledForAnalytics = enabledForAnalytics;
    }

}
