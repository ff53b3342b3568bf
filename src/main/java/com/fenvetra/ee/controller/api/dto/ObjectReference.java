/*
 * Bean pointing at an existing object by id and name, with an APersistentObject target; the three
 * fields are set independently, so nothing keeps objectId or name in step with target, and a new
 * instance has objectId 0.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Used as reference to an existing object via id and name
 */
public class ObjectReference {
    private String name;
    private APersistentObject target;
    private long objectId;

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public APersistentObject getTarget() {
        return target;
    }

    public void setTarget(APersistentObject target) {
        this.target = target;
    }
}
