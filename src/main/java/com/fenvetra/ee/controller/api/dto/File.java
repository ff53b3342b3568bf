/*
 * Represents a file by name together with its upload status: a pending flag and the time of the
 * last successful upload. equals and hashCode use the file name alone, so id and version do not
 * affect equality. copy duplicates every field, including id and version, and deepCopy builds on
 * it by zeroing those two.
 */
package com.fenvetra.ee.controller.api.dto;

public class File extends APersistentObject {

    private String fileName;
    private boolean uploadPending;
    private long lastSuccessfulUploadTime;

    /**
     * Five pieces, built when the class loads; toString repeats index 1 between its parts.
     */
    private static final String[] TEXT = {
        decode(""), decode(""), decode(""), decode(""), decode("")
    };

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        // The key for each character depends on its position mod 5; for example, position 4 uses
        // 22 and position 5 wraps back to 112.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 87;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    /**
     * A new file starts with the pending flag set and a last-upload time of 0.
     */
    public File() {
        this.uploadPending = true;
        this.lastSuccessfulUploadTime = 0;
    }

    // Copy with id and version reset
    public File deepCopy() {
        File copy = this.copy();
        // Order matters here: copy() carries over the source id and version, and these two calls
        // overwrite them afterward.
        copy.setId(0L);
        copy.setVersion(0);
        return copy;
    }

    @Override
    public File copy() {
        // Built through the no-arg constructor; the copy steps below then overwrite its defaults
        // with the source values.
        File copy = new File();
        copy.setId(this.getId());
        copy.setVersion(this.getVersion());
        copy.setFileName(this.getFileName());
        copy.setLastSuccessfulUploadTime(this.getLastSuccessfulUploadTime());
        copy.setUploadPending(this.isUploadPending());
        return copy;
    }

    public boolean isUploadPending() {
        return uploadPending;
    }

    public void setUploadPending(boolean uploadPending) {
        this.uploadPending = uploadPending;
    }

    public long getLastSuccessfulUploadTime() {
        return lastSuccessfulUploadTime;
    }

    public void setLastSuccessfulUploadTime(long lastSuccessfulUploadTime) {
        this.lastSuccessfulUploadTime = lastSuccessfulUploadTime;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        } else if (object instanceof File) {
            File file = (File) object;
            // Two files with null names are equal, and files with different ids but the same name
            // are also equal.
            return this.getFileName() == null ? file.getFileName() == null : this.getFileName().equals(file.getFileName());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A null name hashes to 0, which matches equals treating two null names as equal.
        int hash = 0;
        if (fileName != null) {
            hash = fileName.hashCode();
        }

        return hash;
    }

    @Override
    public String toString() {
        // Joins TEXT[4], the parent's toString, then the id and the fileName, each preceded by
        // TEXT[1] and another entry, and ends with TEXT[1] and TEXT[2].
        return TEXT[4] + super.toString()
            + TEXT[1] + TEXT[3] + this.getId()
            + TEXT[1] + TEXT[0] + fileName
            + TEXT[1] + TEXT[2];
    }
}
