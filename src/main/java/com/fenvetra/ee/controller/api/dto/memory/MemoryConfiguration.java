/*
 * Holds memory monitoring settings: a polling interval in minutes and switches for memory
 * monitoring and cache framework size monitoring. getDefaultConfiguration supplies enabled
 * defaults with the shared default interval, and copy duplicates the settings and name into a new
 * instance.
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
public class MemoryConfiguration extends AAppComponentConfigObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    /**
     * Public so callers can use the same default; getDefaultConfiguration puts this value into the
     * polling interval.
     */
    @DtoMarker2
    public static final int DEFAULT_MEMORY_MONITORING_INTERVAL_IN_MINUTES = 10;

    /**
     * The setter takes any value with no range check, and a bare instance holds 0 rather than the
     * default of 10.
     */
    @FieldOrder(2)
    private int memorySizePollingIntervalInMinutes;

    @FieldOrder(3)
    private boolean enableMemoryMonitoring;

    @FieldOrder(4)
    private boolean enableCacheFrameworkSizeMonitoring;

    public boolean isEnableMemoryMonitoring() {
        return enableMemoryMonitoring;
    }

    public void setEnableMemoryMonitoring(boolean enableMemoryMonitoring) {
        this.enableMemoryMonitoring = enableMemoryMonitoring;
    }

    public boolean isEnableCacheFrameworkSizeMonitoring() {
        return enableCacheFrameworkSizeMonitoring;
    }

    public void setEnableCacheFrameworkSizeMonitoring(boolean enableCacheFrameworkSizeMonitoring) {
        this.enableCacheFrameworkSizeMonitoring = enableCacheFrameworkSizeMonitoring;
    }

    public int getMemorySizePollingIntervalInMinutes() {
        return memorySizePollingIntervalInMinutes;
    }

    public void setMemorySizePollingIntervalInMinutes(int memorySizePollingIntervalInMinutes) {
        this.memorySizePollingIntervalInMinutes = memorySizePollingIntervalInMinutes;
    }

    /**
     * A bare constructor leaves both switches false and the interval 0. This method instead turns
     * both monitors on, sets the interval to 10 minutes and names the object after this class via
     * ClassNames.nameOf.
     */
    public static MemoryConfiguration getDefaultConfiguration(){
        MemoryConfiguration config = new MemoryConfiguration();
        config.setName(ClassNames.nameOf(MemoryConfiguration.class));
        config.setEnableCacheFrameworkSizeMonitoring(true);
        config.setEnableMemoryMonitoring(true);
        config.setMemorySizePollingIntervalInMinutes(DEFAULT_MEMORY_MONITORING_INTERVAL_IN_MINUTES);
        return config;
    }

    @Override
    public APersistentObject copy() {
        // Only the name and the three settings are carried over into the new instance.
        MemoryConfiguration out = new MemoryConfiguration();
        out.setEnableCacheFrameworkSizeMonitoring(enableCacheFrameworkSizeMonitoring);
        out.setEnableMemoryMonitoring(enableMemoryMonitoring);
        out.setMemorySizePollingIntervalInMinutes(memorySizePollingIntervalInMinutes);
        out.setName(getName());
        return out;
    }
}
