/*
 * Configures tracking of instances of one POJO class: the class, a tracking period in minutes, and
 * switches for dumping object contents, tracking object creators and enabling the tracker. copy
 * returns this concrete type so callers need no cast. As a side effect it may advance the shared
 * copyCounter that CustomCacheConfiguration.copy checks.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.fenvetra.ee.agent.util.AgentRuntimeFlags;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.FieldOrder;
import com.fenvetra.ee.controller.api.dto.DtoDescriptor;
import com.fenvetra.ee.controller.api.dto.DtoMarker2;

@DtoDescriptor
public class InstanceTrackerConfiguration extends AAppComponentConfigObject implements SingularitySerializable {

    @DtoMarker2
    private static final long serialVersionUID = 1L;

    @FieldOrder(2)
    private POJOObjectConfiguration pojoClass;

    /**
     * Not validated by the setter; a bare instance holds 0.
     */
    @FieldOrder(3)
    private int trackingPeriodInMinutes;

    @FieldOrder(4)
    private boolean dumpObjectContents;

    @FieldOrder(5)
    private boolean trackObjectCreators;

    @FieldOrder(6)
    private boolean enabled;

    public POJOObjectConfiguration getPojoClass() {
        return pojoClass;
    }

    public void setPojoClass(POJOObjectConfiguration pojoClass) {
        this.pojoClass = pojoClass;
    }

    public int getTrackingPeriodInMinutes() {
        return trackingPeriodInMinutes;
    }

    public void setTrackingPeriodInMinutes(int trackingPeriodInMinutes) {
        this.trackingPeriodInMinutes = trackingPeriodInMinutes;
    }

    public boolean isDumpObjectContents() {
        return dumpObjectContents;
    }

    public void setDumpObjectContents(boolean dumpObjectContents) {
        this.dumpObjectContents = dumpObjectContents;
    }

    public boolean isTrackObjectCreators() {
        return trackObjectCreators;
    }

    public void setTrackObjectCreators(boolean trackObjectCreators) {
        this.trackObjectCreators = trackObjectCreators;
    }

    @Override
    public InstanceTrackerConfiguration copy() {
        int copyCount = AgentRuntimeFlags.copyCounter;
        InstanceTrackerConfiguration out = new InstanceTrackerConfiguration();
        out.setDumpObjectContents(dumpObjectContents);
        out.setName(getName());
        // pojoClass must be set before copy is called: it is copied without a null check, so a
        // null value throws NullPointerException.
        out.setPojoClass((POJOObjectConfiguration) pojoClass.copy());
        out.setTrackingPeriodInMinutes(trackingPeriodInMinutes);
        out.setTrackObjectCreators(trackObjectCreators);
        out.setEnabled(enabled);
        // copyCount was captured before the fields were copied. When mainCounter is nonzero, the
        // captured value plus one is written back, so copyCounter 4 becomes 5; otherwise
        // copyCounter is left unchanged.
        if (AgentRuntimeFlags.mainCounter != 0) {
            copyCount++;
            AgentRuntimeFlags.copyCounter = copyCount;
        }
        return out;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
