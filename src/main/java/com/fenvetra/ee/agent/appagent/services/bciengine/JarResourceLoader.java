/*
 * Reads the bytes of one entry in a zip or jar archive by matching entry names exactly. It returns
 * null when no entry matches or the archive cannot be opened or read; errors are logged and the
 * archive is closed whenever it was opened.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class JarResourceLoader extends ResourceLoader {

  private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode("") };

  @Override
public byte[] loadResource(final String resource, File jar) {

    ZipFile zipFile = null;

    byte[] retVal = null;

    try {

      zipFile = new ZipFile(jar);
      final Enumeration<?> elements = zipFile.entries();

      // This is a linear scan, and the first entry whose name equals the resource ends the loop,
      // so the resource must be spelled as stored, such as com/x/A.class.
      while (elements.hasMoreElements()) {
        ZipEntry item = (ZipEntry) elements.nextElement();
        if (item.getName().equals(resource)) {
          ResourceLoaders.getLogger().info(
              STRINGS[0] + resource + STRINGS[3] + jar + "");

          InputStream in = zipFile.getInputStream(item);
          retVal = ResourceLoaders.readBytes(in);
          break;
        }
      }
    } catch (final Exception ex) {
      // A null jar makes the ZipFile constructor fail, so the log uses a fixed string instead of
      // calling getAbsolutePath on null.
      String path = jar == null ? STRINGS[1] : jar.getAbsolutePath();
      ResourceLoaders.getLogger().error(STRINGS[2] + path,
          ex);
    } finally {
      try {
        // Closing the archive also closes the entry stream opened from it; close errors are
        // ignored so they cannot hide the result.
        if (zipFile != null) {
          zipFile.close();
        }
      } catch (Exception e) {
      }
    }

    return retVal;
  }

  // Decodes the XOR-masked string constants.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 113;
          break;
        case 1:
          key = 33;
          break;
        case 2:
          key = 39;
          break;
        case 3:
          key = 86;
          break;
        default:
          key = 76;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
