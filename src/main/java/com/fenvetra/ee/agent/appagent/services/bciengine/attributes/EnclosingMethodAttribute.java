/*
 * Keeps owner, name and descriptor both as fields for the getters and as the base values, so
 * equality compares all three.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/** The EnclosingMethod attribute of a local or anonymous class. */
public class EnclosingMethodAttribute extends ClassAttributeEntry {
    private final String owner, name, descriptor;

    public EnclosingMethodAttribute(String owner, String name, String descriptor) {
        // A null name or descriptor is kept and compared as null by Arrays.equals.
        super(ClassAttribute$AttributeType.EnclosingMethod, owner, name, descriptor);
        this.owner = owner;
        this.name = name;
        this.descriptor = descriptor;
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    public String getDescriptor() {
        return descriptor;
    }
}
