/*
 * A named on/off entry passed to DiagnosticReporter.report. Identity rests on the name alone, so
 * the enabled and visible flags never affect equality or hashing.
 */
package com.fenvetra.ee.agent.appagent.services.agentdiagnostics;

public class DiagnosticEntry {
    private String name;
    private boolean enabled;
    /**
     * Starts visible; the constructor does not touch this flag.
     */
    private boolean visible = true;

    public DiagnosticEntry(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public String toString() { return name; }

    /**
     * The hash depends only on the name, to match equals. Renaming an entry held in a hash set or
     * map leaves it filed under its old hash.
     */
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiagnosticEntry that = (DiagnosticEntry) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;

        return true;
    }
}
