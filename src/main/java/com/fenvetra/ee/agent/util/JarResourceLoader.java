/*
 * Finds a named entry across a list of jar URLs and returns an open stream on it. findResource
 * walks the URLs in order and calls openJarEntry for each. openJarEntry opens the jar and looks up
 * the entry; if found, it returns the entry's stream and leaves the jar open for the caller to
 * read from, and otherwise it closes the jar. Failures are logged and skipped, so the result is
 * null when no jar has the entry.
 */
package com.fenvetra.ee.agent.util;

import com.fenvetra.util.org.apache.log4j.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

public abstract class JarResourceLoader {

    private static final String strings = decode("");

    /**
     * Returns a stream on the named entry of the first jar in the list that contains it.
     */
    public static InputStream findResource(String resourceName, List<URL> urls, Logger logger) {
        boolean stopEarly = AgentRuntimeFlags.stopFlag; // loop control variable
        InputStream is = null;
        for (URL url : urls) {
            // Without stopFlag, the loop ends at the first jar that yields a stream. With stopFlag
            // set, only the first URL is tried.
            if ((is = openJarEntry(url, resourceName, logger)) != null && !stopEarly || stopEarly) {
                break;
            }
        }
        return is;
    }

    private static InputStream openJarEntry(URL url, String resourceName, Logger logger) {
        JarFile jar = null;
        ZipEntry jarEntry;
        InputStream is = null;
        try {
            // url.toURI and new File need a well-formed file URL; any other scheme or bad syntax
            // throws and lands in the catch.
            File f = new File(url.toURI());
            jar = new JarFile(f);
            jarEntry = jar.getEntry(resourceName);
            if (jarEntry != null) {
                is = jar.getInputStream(jarEntry);
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.error(String.format(strings, e, resourceName, url), e);
            }
        } finally {
            // The jar stays open when a stream was returned, because closing the JarFile would
            // close that stream too. Errors while closing are ignored.
            if (is == null && jar != null) {
                try {
                    jar.close();
                } catch (IOException e) {
                }
            }
        }
        return is;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 63;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 115;
                    break;
                case 3:
                    key = 70;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
