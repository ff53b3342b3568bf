package com.fenvetra.ee.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

/** Reads one entry of a jar file; the jar is closed after the read. */
public class JarReader {
    private JarFile jar;

    public void open(String path) throws IOException {
        this.jar = new JarFile(path);
    }

    /** @return the entry's bytes, or null if the jar has no such entry. */
    public byte[] readEntry(String name) throws IOException {
        try (JarFile j = jar) {
            ZipEntry e = j.getEntry(name);
            if (e == null) {
                return null;
            }
            try (InputStream in = j.getInputStream(e)) {
                return in.readAllBytes();
            }
        }
    }
}
