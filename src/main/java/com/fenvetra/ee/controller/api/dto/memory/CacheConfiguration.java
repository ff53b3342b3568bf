/*
 * Holds two switches that turn off cache monitoring and the standard cache frameworks, kept as
 * ordered DTO fields on top of the inherited app-component configuration. getDefaultConfiguration
 * builds the starting instance, and copy produces a separate instance with the same name and
 * switches.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.util.reflect.ClassNames;

@DtoDescriptor
public class CacheConfiguration extends AAppComponentConfigObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private boolean disableCacheMonitoring;

    @FieldOrder(3)
    private boolean disableStandardCacheFrameworks;

    public boolean isDisableCacheMonitoring() {
        return disableCacheMonitoring;
    }

    public void setDisableCacheMonitoring(boolean disableCacheMonitoring) {
        this.disableCacheMonitoring = disableCacheMonitoring;
    }

    public boolean isDisableStandardCacheFrameworks() {
        return disableStandardCacheFrameworks;
    }

    public void setDisableStandardCacheFrameworks(boolean disableStandardCacheFrameworks) {
        this.disableStandardCacheFrameworks = disableStandardCacheFrameworks;
    }

    /**
     * Builds the default instance: the name comes from ClassNames.nameOf on this class, and both
     * switches are set to false, so monitoring and the standard frameworks stay on. The explicit
     * false matches what a bare constructor already gives.
     */
    public static CacheConfiguration getDefaultConfiguration(){
        CacheConfiguration config = new CacheConfiguration();
        config.setName(ClassNames.nameOf(CacheConfiguration.class));
        config.setDisableCacheMonitoring(false);
        config.setDisableStandardCacheFrameworks(false);
        return config;
    }

    @Override
    public APersistentObject copy() {
        // Carries over only the name and the two switches; any other inherited state stays at its
        // constructor value in the copy.
        CacheConfiguration out = new CacheConfiguration();
        out.setName(getName());
        out.setDisableCacheMonitoring(disableCacheMonitoring);
        out.setDisableStandardCacheFrameworks(disableStandardCacheFrameworks);
        return out;
    }
}
