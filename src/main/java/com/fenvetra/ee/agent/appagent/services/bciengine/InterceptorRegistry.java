/*
 * Keeps, for one class, a MethodKey per method (name and descriptor) that collects the instruction
 * ranges and, as tags, the class names of the interceptors bound to that method. Every add method
 * goes through the private entry lookup, which creates a method's key the first time it is seen.
 * Keys are kept in a LinkedHashMap, so describeEntries lists methods in the order they were first
 * added. Lookups and additions to the map run under the registry's monitor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What was rewritten in one class: per method (name, descriptor) the instruction ranges the
 * rewriter inserted and the names of the interceptors bound to it.
 */
public class InterceptorRegistry {
    private final Map<MethodKey, MethodKey> entries = new LinkedHashMap<MethodKey, MethodKey>();

    /**
     * Returns the stored key equal to a fresh one for (name, desc), or stores the fresh key as
     * both key and value, so that later ranges and tags all land on one shared object per method.
     */
    private synchronized MethodKey entry(String name, String desc) {
        MethodKey key = new MethodKey(this, name, desc);
        MethodKey old = entries.get(key);
        if (old == null) {
            entries.put(key, key);
            old = key;
        }
        return old;
    }

    public void addEntry(String name, String desc) {
        entry(name, desc);
    }

    public void addRange(String name, String desc, int start, int end) {
        entry(name, desc).addRange(start, end);
    }

    public synchronized void addInterceptors(String name, String desc, InterceptorDescriptor[] interceptors) {
        MethodKey key = entry(name, desc);
        for (InterceptorDescriptor interceptor : interceptors) key.addTag(interceptor.getClassName());
    }

    public synchronized boolean hasEntry(String name, String desc) {
        return entries.containsKey(new MethodKey(this, name, desc));
    }

    /**
     * False when the method has no entry; otherwise the answer comes from whether that key's
     * recorded ranges contain the index.
     */
    public synchronized boolean matchesFlag(String name, String desc, int index) {
        MethodKey key = entries.get(new MethodKey(this, name, desc));
        return key != null && key.containsIndex(index);
    }

    /**
     * Each row is {name, descriptor}, in first-added order, and the array has one row per method
     * seen, including methods added through addEntry alone.
     */
    public synchronized String[][] describeEntries() {
        String[][] result = new String[entries.size()][];
        int i = 0;
        for (MethodKey key : entries.keySet()) {
            result[i++] = new String[] {MethodKey.getName(key), MethodKey.getDescriptor(key)};
        }
        return result;
    }

    /**
     * Gives null, not an empty array, when the method has no entry.
     */
    public synchronized String[] getNames(String name, String desc) {
        MethodKey key = entries.get(new MethodKey(this, name, desc));
        return key == null ? null : key.getTags();
    }
}
