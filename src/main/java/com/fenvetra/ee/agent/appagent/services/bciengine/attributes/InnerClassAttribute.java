/*
 * Identified by name, outer name, inner name and boxed access flags, and all four take part in
 * equality.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/** An InnerClasses entry. */
public class InnerClassAttribute extends ClassAttributeEntry {
    public InnerClassAttribute(String name, String outerName, String innerName, int access) {
        super(ClassAttribute$AttributeType.InnerClass, name, outerName, innerName, access);
    }
}
