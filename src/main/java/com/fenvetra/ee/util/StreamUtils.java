/*
 * Copies one input stream into one output stream through a fixed 8 KB buffer, then closes both
 * streams.
 */
package com.fenvetra.ee.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {
    private StreamUtils() {
    }

    /** Copies all of in to out, then closes both. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Try-with-resources closes out first and then in, and does so even when a read or write
        // throws.
        try (InputStream i = in; OutputStream o = out) {
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) {
                o.write(buf, 0, n);
            }
        }
    }
}
