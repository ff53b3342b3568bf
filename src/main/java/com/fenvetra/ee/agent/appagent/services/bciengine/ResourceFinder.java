package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.InputStream;

/**
 * Finds the class file of a class through one class loader, as the class metadata cache and the class transformer
 * read classes that are not loaded yet.
 */
public class ResourceFinder {
    private final ClassLoader loader;
    private final Logger logger;

    public ResourceFinder(ClassLoader loader, Logger logger) {
        this.loader = loader;
        this.logger = logger;
    }

    /** Returns a stream on the class file of the named class (dotted or internal name, or the class file's own name), or null. */
    public InputStream getResourceStream(String className, boolean log) {
        String resource = className.endsWith(".class") ? className : className.replace('.', '/') + ".class";
        try {
            return loader != null ? loader.getResourceAsStream(resource) : ClassLoader.getSystemResourceAsStream(resource);
        } catch (RuntimeException e) {
            if (log && logger != null) {
                logger.debug(resource, e);
            }
            return null;
        }
    }

    public InputStream getClassStream(String className) {
        return getResourceStream(className, true);
    }
}
