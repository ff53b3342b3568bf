package com.fenvetra.ee.util.version;

import com.fenvetra.ee.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class VersionRepository {
    private static final long CACHE_TTL_MS = 600000L;

    protected final File baseDir;
    protected final File overrideDir;

    private static final Pattern versionPattern;

    protected String[] versions;
    private long lastRefresh;

    protected VersionRepository() {
        this.baseDir = getBaseDir();
        this.overrideDir = getOverrideDir();
    }

    /**
     * @return the base directory for the repository.
     */
    public abstract File getBaseDir();

    /**
     * @return the override directory for the repository. This may be null.
     */
    public File getOverrideDir() {
        return null;
    }

    /**
     * @return the list of versions presently in the repository; the result is cached for ten minutes
     */
    public String[] listVersions() {
        long now = System.currentTimeMillis();
        if (versions != null && now - lastRefresh <= CACHE_TTL_MS) {
            return versions;
        }

        Set<String> list = new HashSet<String>();

        // List from the base directory (only when there is no override directory)
        if (overrideDir == null && baseDir != null && baseDir.isDirectory()) {
            File[] contents = baseDir.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (!f.isDirectory()) {
                        String name = f.getName();
                        if (versionPattern.matcher(name).matches()) {
                            list.add(name.substring(name.indexOf(nameSeparator) + nameSeparator.length(),
                                                    name.length() - 4));
                        }
                    }
                }
            }
        }

        // List from the override directory
        if (overrideDir != null && overrideDir.isDirectory()) {
            File[] contents = overrideDir.listFiles();
            if (contents != null) {
                for (File f : contents) {
                    if (f.isDirectory() && f.getName().startsWith(strings[0])) {
                        list.add(f.getName().substring(3));
                    }
                }
            }
        }

        versions = list.toArray(new String[list.size()]);

        lastRefresh = now;

        return versions;
    }

    /**
     * @param reqVersions
     *          the array of versions to compare against
     * @return a list of #reqVersions that aren't found in #listVersions. Will return null if the list of
     *         required versions doesn't contain anything that is missing.
     */
    public String[] filterMissing(String[] reqVersions) {
        Set<String> versions = getVersionSet();

        List<String> missing = new ArrayList<String>();
        for (String reqVersion : reqVersions) {
            if (!versions.contains(reqVersion)) {
                missing.add(reqVersion);
            }
        }
        return missing.size() > 0 ? missing.toArray(new String[missing.size()]) : null;
    }

    private Set<String> getVersionSet() {
        listVersions();
        Set<String> versions = new HashSet<String>(this.versions.length);
        for (String version : this.versions) {
            versions.add(version);
        }
        return versions;
    }

    /**
     * Extract the matching entries of an archive into the target directory.
     *
     * @param archive
     *          the archive file to extract
     * @param targetDir
     *          the target directory
     * @param deleteArchive
     *          whether to delete the archive after extraction
     */
    public void extractArchive(File archive, File targetDir, boolean deleteArchive) {
        if (!archive.exists() || archive.isDirectory()) {
            throw new RuntimeException(
                    String.format(strings[1], archive.getAbsolutePath(), baseDir.getAbsolutePath()));
        }

        try {
            ZipFile zip = new ZipFile(archive);
            try {
                extractEntries(zip, targetDir);
            } finally {
                zip.close();
            }

            if (deleteArchive) {
                archive.delete();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Extract the entries from the given zipped archive into the target directory.
     *
     * @param zip
     *          the archive to extract
     * @param targetPath
     *          the directory to extract the contents of the zip to.
     * @throws IOException
     */
    private void extractEntries(ZipFile zip, File targetPath) throws IOException {
        Enumeration e;
        ZipEntry file;
        for (e = zip.entries(); e.hasMoreElements(); ) {
            file = (ZipEntry) e.nextElement();
            if (!file.isDirectory()) {
                if (file.getName().startsWith(targetPath.getName())) {
                    extractEntry(file, zip, targetPath);
                }
            }
        }
    }

    /**
     * @param file
     *          the file to extract
     * @param zip
     *          the containing archive for the srcpath
     * @param dstDir
     *          the target directory for dstpath
     * @throws IOException
     */
    private void extractEntry(ZipEntry file, ZipFile zip, File dstDir) throws IOException {
        InputStream in = zip.getInputStream(file);
        String name = file.getName();
        if (name.startsWith(dstDir.getName())) {
            name = name.substring(dstDir.getName().length() + 1);
        }
        File outFile = new File(dstDir, name);
        String dstPath = dstDir.getCanonicalPath();
        if (!dstPath.endsWith(File.separator)) {
            dstPath = dstPath + File.separator;
        }
        if (!outFile.getCanonicalPath().startsWith(dstPath)) {
            in.close();
            throw new IOException("Entry is outside of the target directory: " + file.getName());
        }
        outFile.getParentFile().mkdirs();
        StreamUtils.copy(in, new FileOutputStream(outFile));
    }

    public static String formatName(String name) {
        return String.format(strings[2], name);
    }

    private static final String nameSeparator;
    private static final String[] strings;

    static {
        nameSeparator = decryptString(decryptChars(""));
        strings = new String[]{
                decryptString(decryptChars("")),
                decryptString(decryptChars("")),
                decryptString(decryptChars("")),
        };
        final String regexp =
                decryptString(decryptChars(""));
        versionPattern = Pattern.compile(regexp);
    }

    private static char[] decryptChars(String encrypted) {
        char[] vals = encrypted.toCharArray();
        if (vals.length == 1) {
            vals[0] ^= 'P';
        }
        return vals;
    }

    private static String decryptString(char[] enc) {
        final char[] key = {
                'M', 'R', 'S', '$', 'P'
        };
        for (int i = 0, len = enc.length; i < len; i++) {
            enc[i] ^= key[i % key.length];
        }
        return new String(enc).intern();
    }
}
