/*
 * Pairs a method name with its JVM descriptor, compared and hashed on both fields; toString simply
 * concatenates them.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

/** A method name with its descriptor; the three-argument form builds the descriptor from parameter and return types. */
public class MethodSignature {
    private final String name;
    private final String descriptor;

    public MethodSignature(String name, String descriptor) {
        this.name = name;
        this.descriptor = descriptor;
    }

    public MethodSignature(String name, String returnType, String[] parameterTypes) {
        // Types are joined with no separator, so each must already be a descriptor: "run", "V",
        // {"I", "Ljava/lang/String;"} give "(ILjava/lang/String;)V". A null array throws from
        // String.join.
        this(name, "(" + String.join("", parameterTypes) + ")" + returnType);
    }

    public boolean equals(Object o) {
        if (!(o instanceof MethodSignature)) return false;
        MethodSignature s = (MethodSignature) o;
        return s.name.equals(name) && s.descriptor.equals(descriptor);
    }

    public int hashCode() {
        return 37 * name.hashCode() + descriptor.hashCode();
    }

    public String toString() {
        return name + descriptor;
    }
}
