/*
 * A POJO data gatherer configuration that can be copied into a given application, taking along its
 * name and three flags.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.Application;

/**
 * Gathers data from POJO method invocations.
 */
public class POJODataGathererConfig extends ADataGathererConfig
{
    private static final long serialVersionUID = 1L;

    @Override
    public ADataGathererConfig deepCopy(Application application)
    {
        POJODataGathererConfig copy = new POJODataGathererConfig();
        // The application id comes from the argument, not from this object, so the copy is moved
        // to that application; a null application throws here.
        copy.setApplicationId(application.getId());
        copy.setName(getName());
        copy.setAttachToNewDiscoveredBTs(isAttachToNewDiscoveredBTs());
        copy.setEnabledForApm(isEnabledForApm());
        copy.setEnabledForAnalytics(isEnabledForAnalytics());
        return copy;
    }
}
