package com.fenvetra.ee.agent.appagent.services.bciengine.attributes;

/** Kinds of class-level attribute. */
public enum ClassAttribute$AttributeType {
    EnclosingMethod, InnerClass, Source, Unknown
}
