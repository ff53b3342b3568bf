/*
 * Maps an integer code to a readable name by reflecting over the fields a subclass supplies
 * through declaredFields, and caches each name it finds so later lookups skip the scan. A code
 * with no matching field falls back to its decimal text.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class ConstantNameResolver implements EngineConstants,
    StringLookup {

  /**
   * Keyed by code and shared across threads, so a ConcurrentHashMap is used; only names found by a
   * field match are stored here.
   */
  private final Map<Integer, String> nameCache =
    new ConcurrentHashMap<Integer, String>();

  private static final String ERROR_PREFIX = decode("");

public String nameOf(int code) {

    String retVal = null;

    // Check in the cache first
    if ((retVal = nameCache.get(code)) != null) {
      return retVal;
    }

    Field[] declaredFields = declaredFields();

    for (int i = 0; i < declaredFields.length; ++i) {
      Field field = declaredFields[i];
      try {
        // get(null) reads a static field, so declaredFields should return static fields only; an
        // instance field would throw NullPointerException here.
        Object value = field.get(null);
        if (value instanceof Integer) {
          if (((Integer) value).intValue() == code) {
            retVal = field.getName() + "" + code + "";
            nameCache.put(code, retVal);
            return retVal;
          }
        }
      } catch (IllegalAccessException e) {
        // An access failure returns an error string built from the exception message and the code,
        // and that string is not cached.
        return ERROR_PREFIX
            + e.getMessage() + String.valueOf(code);
      }
    }
    if (retVal == null) {
      retVal = String.valueOf(code);
    }

    return retVal;
  }

  protected abstract Field[] declaredFields();

  // Decodes the XOR-masked string constant.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 38;
          break;
        case 1:
          key = 7;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 4;
          break;
        default:
          key = 48;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
