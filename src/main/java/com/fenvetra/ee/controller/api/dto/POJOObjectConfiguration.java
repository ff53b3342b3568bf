/*
 * Holds one class name; copy builds a fresh instance that carries only that name.
 */
package com.fenvetra.ee.controller.api.dto;

/**
 * Names a class whose objects are tracked.
 */
public class POJOObjectConfiguration extends APersistentObject
{
    private static final long serialVersionUID = 1L;

    private String className;

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    @Override
    public APersistentObject copy()
    {
        // Only the class name is set on the copy; its inherited persistent fields keep whatever a
        // new instance starts with.
        POJOObjectConfiguration out = new POJOObjectConfiguration();
        out.setClassName(className);
        return out;
    }
}
