/*
 * Holds a concurrent map keyed by class name, plus a live read-only view of its keys. Package code
 * builds it through the Marker2 constructor.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.spi;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class LoadedClassRegistry {

    private LoadedClassRegistry() {

    }

    LoadedClassRegistry(Marker2 marker) {
        this();
    }

    public final Map<String, Boolean> loadedClasses = new ConcurrentHashMap<String, Boolean>();
    
    /**
     * The view reflects later additions to loadedClasses but throws on any attempt to modify it.
     */
    public final Set<String> loadedClassNames = Collections.unmodifiableSet(loadedClasses.keySet());
}
