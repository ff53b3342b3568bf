/*
 * Describes a user-defined cache: the object that holds it, the methods that read from and write
 * to it, an optional method that reports its element count, and flags for hit/miss calculation and
 * enabling. copy builds an independent instance by copying each nested definition. It then touches
 * the static counters in AgentRuntimeFlags, which InstanceTrackerConfiguration.copy also reads and
 * writes.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

@DtoDescriptor
public class CustomCacheConfiguration extends AAppComponentConfigObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private POJOObjectConfiguration cacheObject;

    /**
     * Both method arrays are stored and returned as the same array reference, so a caller changing
     * the array changes this object. When the varargs setters are called with no arguments, they
     * store an empty array, not null.
     */
    @FieldOrder(3)
    private POJOMethodDefinition[] getFromCacheMethods;

    @FieldOrder(4)
    private POJOMethodDefinition[] setToCacheMethods;

    @FieldOrder(5)
    private boolean useGetMethodResponseForHitMissCalculation;

    /**
     * May be null; copy keeps it null rather than calling copy on it.
     */
    @FieldOrder(6)
    private POJOMethodDefinition elementCountMethod;

    @FieldOrder(7)
    private boolean enabled;

    public CustomCacheConfiguration() {
    }

    public POJOObjectConfiguration getCacheObject() {
        return cacheObject;
    }

    public void setCacheObject(POJOObjectConfiguration cacheObject) {
        this.cacheObject = cacheObject;
    }

    public POJOMethodDefinition[] getGetFromCacheMethods() {
        return getFromCacheMethods;
    }

    public void setGetFromCacheMethods(POJOMethodDefinition... getFromCacheMethods) {
        this.getFromCacheMethods = getFromCacheMethods;
    }

    public POJOMethodDefinition[] getSetToCacheMethods() {
        return setToCacheMethods;
    }

    public void setSetToCacheMethods(POJOMethodDefinition... setToCacheMethods) {
        this.setToCacheMethods = setToCacheMethods;
    }

    public boolean isUseGetMethodResponseForHitMissCalculation() {
        return useGetMethodResponseForHitMissCalculation;
    }

    public void setUseGetMethodResponseForHitMissCalculation(boolean getMethodResponseForHitMissCalculation) {
        this.useGetMethodResponseForHitMissCalculation = getMethodResponseForHitMissCalculation;
    }

    public POJOMethodDefinition getElementCountMethod() {
        return elementCountMethod;
    }

    public void setElementCountMethod(POJOMethodDefinition elementCountMethod) {
        this.elementCountMethod = elementCountMethod;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public APersistentObject copy() {
        // copyCounter is read before the copy is built, and mainCounter is raised by one
        // afterwards only if that value was nonzero. For example, copyCounter 3 and mainCounter 5
        // leave mainCounter at 6, while copyCounter 0 leaves mainCounter untouched.
        int copyCount = AgentRuntimeFlags.copyCounter;
        CustomCacheConfiguration out = new CustomCacheConfiguration();
        // Nested objects are copied, not shared, and null checks make an unset cache object or
        // count method stay null in the copy.
        out.setCacheObject(null == cacheObject ? null : (POJOObjectConfiguration) cacheObject.copy());
        out.setElementCountMethod(null == elementCountMethod ? null : elementCountMethod.copy());
        out.setGetFromCacheMethods(getCopies(POJOMethodDefinition.class, getFromCacheMethods));
        out.setName(getName());
        out.setSetToCacheMethods(getCopies(POJOMethodDefinition.class, setToCacheMethods));
        out.setUseGetMethodResponseForHitMissCalculation(useGetMethodResponseForHitMissCalculation);
        out.setEnabled(enabled);
        if (copyCount != 0) {
            int mainCount = AgentRuntimeFlags.mainCounter;
            mainCount++;
            AgentRuntimeFlags.mainCounter = mainCount;
        }
        return out;
    }
}
