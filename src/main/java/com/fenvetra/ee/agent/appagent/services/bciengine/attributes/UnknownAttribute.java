package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/** A non-standard attribute, known by its name only. */
public class UnknownAttribute extends ClassAttributeEntry {
    public UnknownAttribute(String name) {
        super(ClassAttribute$AttributeType.Unknown, name);
    }
}
