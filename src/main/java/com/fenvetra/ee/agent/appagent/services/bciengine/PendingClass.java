package com.fenvetra.ee.agent.appagent.services.bciengine;

/** A class queued to be retransformed later: its name (slashes), bytes, loader, and how often that was tried. */
public class PendingClass {
    private final String name;
    private final byte[] classBytes;
    private final ClassLoader loader;
    private int attempts;

    public PendingClass() {
        this(null, null, null);
    }

    public PendingClass(String name, byte[] classBytes, ClassLoader loader) {
        this.name = name;
        this.classBytes = classBytes;
        this.loader = loader;
    }

    public String getName() { return name; }
    public ClassLoader getLoader() { return loader; }
    public int getAttempts() { return attempts; }
    /** @return the attempts made, counting this one. */
    public int getRetries() { return ++attempts; }

    @Override
    public boolean equals(Object o) {
        return o instanceof PendingClass && String.valueOf(name).equals(String.valueOf(((PendingClass) o).name)) && loader == ((PendingClass) o).loader;
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode();
    }
}
