package com.fenvetra.ee.agent.appagent.services.bciengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ResourceLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] bytes = {(byte) 0xCA, (byte) 0xFE, 1, 2, 3};

    @Test
    public void loadsInterceptorClassFromDirectory() throws Exception {
        File base = tmp.newFolder("interceptors");
        new File(base, "a/b").mkdirs();
        Files.write(new File(base, "a/b/X.class").toPath(), bytes);
        DirectoryResourceLoader loader = new DirectoryResourceLoader();
        assertArrayEquals(bytes, loader.loadResource("a/b/X.class", base));
        assertNull(loader.loadResource("a/b/Missing.class", base));
        assertNull(loader.loadResource("a/b/X.class", null));
    }

    @Test
    public void loadsInterceptorClassFromJar() throws Exception {
        File jar = tmp.newFile("interceptors.jar");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new ZipEntry("a/b/Y.class"));
            out.write(bytes);
            out.closeEntry();
        }
        JarResourceLoader loader = new JarResourceLoader();
        assertArrayEquals(bytes, loader.loadResource("a/b/Y.class", jar));
        assertNull(loader.loadResource("a/b/Missing.class", jar));
        assertNull(loader.loadResource("a/b/Y.class", new File(tmp.getRoot(), "absent.jar")));
    }
}
