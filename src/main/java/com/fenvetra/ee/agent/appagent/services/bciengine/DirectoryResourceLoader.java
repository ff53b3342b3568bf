/*
 * Reads a resource as bytes from a file under a base directory. It returns null when the directory
 * is null, the file is absent or reading fails, and it logs the failure instead of throwing it.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.io.File;
import java.io.FileInputStream;

class DirectoryResourceLoader extends ResourceLoader {

  private static final String[] STRINGS = { decode(""), decode(""), decode("") };

  @Override
public byte[] loadResource(String resourceRelItem, File baseHome) {
    if (baseHome == null) {
      return null;
    }

    byte[] retVal = null;

    // The relative item is joined to the directory's absolute path with the platform separator;
    // for example, base /opt/app and item conf/a.xml give /opt/app/conf/a.xml on Unix.
    File resourceFile = new File(baseHome.getAbsolutePath() + File.separator + resourceRelItem);
    if (resourceFile.exists()) {
      try {
        ResourceLoaders.getLogger().info(
            STRINGS[2] + resourceRelItem + STRINGS[1] + baseHome + "");

        FileInputStream fis = new FileInputStream(resourceFile);
        retVal = ResourceLoaders.readBytes(fis);
      } catch (Exception ex) {
        // Any exception leaves retVal null, so callers get null just as they would for a missing
        // file.
        ResourceLoaders.getLogger().error(STRINGS[0] + baseHome.getAbsolutePath(), ex);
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
          key = 50;
          break;
        case 1:
          key = 80;
          break;
        case 2:
          key = 54;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 22;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
