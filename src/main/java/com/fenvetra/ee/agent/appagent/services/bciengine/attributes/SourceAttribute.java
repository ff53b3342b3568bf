/*
 * Identified by the file and debug strings together; either may be null and still compare.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/** The SourceFile / SourceDebugExtension attributes. */
public class SourceAttribute extends ClassAttributeEntry {
    public SourceAttribute(String file, String debug) {
        super(ClassAttribute$AttributeType.Source, file, debug);
    }
}
