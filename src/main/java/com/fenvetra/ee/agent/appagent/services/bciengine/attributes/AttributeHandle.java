package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

import java.util.Set;

/** Reads the class-level attributes of a class's bytes. */
public interface AttributeHandle {
    void readAttributes(byte[] bytecode);

    Set<ClassAttributeEntry> getAttributes();
}
