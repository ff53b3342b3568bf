package com.fenvetra.ee.agent.appagent.services.bciengine;

/**
 * The Java primitive types, found by their source names, for type references that name no class.
 */
public enum PrimitiveType {
    BOOLEAN("boolean"), BYTE("byte"), CHAR("char"), SHORT("short"), INT("int"), LONG("long"), FLOAT("float"),
    DOUBLE("double"), VOID("void");

    private final String name;

    PrimitiveType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return the primitive type of that name, or null when the name is a class's. */
    public static PrimitiveType getType(String name) {
        for (PrimitiveType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return null;
    }
}
