/*
 * Checks that JarResourceLoader.findResource and VersionRepository.extractArchive close the
 * archives they open. A one-entry zip is written into a temporary folder. isOpen then resolves
 * each descriptor link and compares it with the file's absolute path, so these checks rely on a
 * Linux-style procfs.
 */
package com.fenvetra.ee.util;

import static org.junit.Assert.*;

import com.fenvetra.ee.agent.util.JarResourceLoader;
import com.fenvetra.ee.util.version.VersionRepository;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Archives that were read are closed again (checked through this process's open files in /proc). */
public class ArchiveHandlesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a single byte under the given entry name. try-with-resources closes the writer, so
     * the test's own handle is gone before any check.
     */
    private File archive(String entry) throws IOException {
        File f = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(1);
        }
        return f;
    }

    private static boolean isOpen(File f) throws IOException {
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            // A descriptor whose link cannot be read counts as no match, so one that closes during
            // the listing does not fail the check.
            return fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(f.toPath().toAbsolutePath());
                } catch (IOException e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void jarLookupClosesAJarWithoutTheEntry() throws Exception {
        File jar = archive("a/B.class");
        // The jar lacks a/C.class, so null is expected; even on this not-found path the jar must
        // end up closed.
        assertNull(JarResourceLoader.findResource("a/C.class", Collections.singletonList(jar.toURI().toURL()), null));
        assertFalse(isOpen(jar));
    }

    @Test
    public void extractArchiveClosesTheArchive() throws Exception {
        File zip = archive("lib/x.txt");
        final File base = tmp.newFolder("base");
        // An anonymous subclass supplies the base directory. Extraction goes into base/lib, and
        // the file must exist there before the handle check.
        VersionRepository repository = new VersionRepository() {
            public File getBaseDir() {
                return base;
            }
        };
        repository.extractArchive(zip, new File(base, "lib"), false);
        assertTrue(new File(base, "lib/x.txt").isFile());
        assertFalse(isOpen(zip));
    }
}
