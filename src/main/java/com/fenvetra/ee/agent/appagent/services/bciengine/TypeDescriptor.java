package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * What the engine knows of a class: its name, super type, interfaces, annotations and how it relates to others.
 */
public interface TypeDescriptor {
    String getName();

    /** The super type, or null. */
    TypeDescriptor getOuter();

    boolean isInterface();

    String[] getInterfaceNames();

    String[] getAnnotationNames();

    int getArrayDepth();

    boolean isSubtypeOf(TypeDescriptor other);

    boolean isSupertypeOf(TypeDescriptor other);

    boolean isSameAs(TypeDescriptor other);

    /** Whether the type declares a method of this name and descriptor. */
    boolean matchesDescriptor(String name, String desc);
}
