package com.fenvetra.ee.agent.util.reflect;

import com.fenvetra.util.org.apache.log4j.Logger;

import java.net.URLClassLoader;
import java.util.Arrays;

/** Describes a class loader for the log: each loader of its parent chain, with the URLs of those that have some. */
public final class ClassLoaderDescriber {
    private ClassLoaderDescriber() {
    }

    public static String describe(ClassLoader loader, Logger logger) {
        StringBuilder text = new StringBuilder();
        for (ClassLoader current = loader; current != null; current = current.getParent()) {
            text.append('\n').append(current.getClass().getName());
            try {
                text.append(' ').append(current);
                if (current instanceof URLClassLoader) text.append(' ').append(Arrays.toString(((URLClassLoader) current).getURLs()));
            } catch (RuntimeException e) {
                logger.debug(current.getClass().getName(), e);
            }
        }
        return text.toString();
    }
}
