/*
 * Persistent configuration for entry point discovery that holds an array of exclude rules; its
 * copy duplicates the id and version and rebuilds the rules array.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Configuration of entry point discovery.
 */
public class MatchPointDiscoveryConfig extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private ExcludeRule[] excludes;

    public ExcludeRule[] getExcludes()
    {
        return excludes;
    }

    public void setExcludes(ExcludeRule[] excludes)
    {
        this.excludes = excludes;
    }

    @Override
    public APersistentObject copy()
    {
        MatchPointDiscoveryConfig copy = new MatchPointDiscoveryConfig();
        copy.setId(getId());
        copy.setVersion(getVersion());
        // The exclude rules go to the inherited getCopies helper together with ExcludeRule.class,
        // instead of being assigned straight to the copy.
        copy.setExcludes(getCopies(ExcludeRule.class, excludes));
        return copy;
    }
}
