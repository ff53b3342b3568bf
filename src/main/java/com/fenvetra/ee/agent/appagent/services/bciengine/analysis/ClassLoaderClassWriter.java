/*
 * Extends the ASM ClassWriter so that getCommonSuperClass is answered from ClassMetadataCache
 * metadata. ASM calls that method when it has to merge two types, for example while computing
 * frames. The class being written is read from its own bytes, and every other type comes from the
 * cache. When no shared type can be established, a fixed fallback name is returned.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.ClassReader;
import com.fenvetra.asm501.org.objectweb.asm.ClassWriter;
import com.fenvetra.ee.agent.appagent.services.bciengine.BciException;
import com.fenvetra.ee.agent.appagent.services.bciengine.TypeDescriptor;

class ClassLoaderClassWriter
  extends ClassWriter
{
  private final ClassLoader loader;
  private final boolean failOnMissing;
  private final String className;
  private final byte[] classBytes;
  /**
   * Returned when either type cannot be resolved, when either one is an interface, or when the
   * walk finds no match.
   */
  private static final String fallbackSuperName;
  private static final String[] STRINGS;

  static
  {
    fallbackSuperName = decode("");
    STRINGS = new String[] { decode(""), decode("") };
  }

  ClassLoaderClassWriter(ClassReader reader, int flags, ClassLoader loader, String className, byte[] classBytes, boolean failOnMissing)
  {
    super(reader, flags);
    this.loader = loader;
    this.className = className;
    this.classBytes = classBytes;
    this.failOnMissing = failOnMissing;
  }

  protected String getCommonSuperClass(String type1, String type2)
  {
    TypeDescriptor first;
    TypeDescriptor second;
    // The ASM override cannot declare checked exceptions, so a BciException from the lookup is
    // wrapped in a RuntimeException.
    try
    {
      first = loadClassInfo(type1);
      second = loadClassInfo(type2);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    if ((first == null) || (second == null))
      return fallbackSuperName;
    if (first.isSameAs(second))
      return type1;
    if (second.isSameAs(first))
      return type2;
    if ((first.isInterface()) || (second.isInterface()))
      return fallbackSuperName;
    // Only the getOuter chain of the first type is walked. The walk starts one step above that
    // type and stops at the first node that isSameAs the second; the second type's chain is never
    // walked.
    do
      first = first.getOuter();
    while ((first != null) && (!first.isSameAs(second)));
    // Node names are dotted, so they are turned back into slash-separated internal names for ASM;
    // for example a.b.C becomes a/b/C.
    return first != null ? first.getName().replace('.', '/') : fallbackSuperName;
  }

  private AnnotatedClassNode loadClassInfo(String name)
    throws BciException
  {
    ClassMetadataCache cache = ClassMetadataCache.peekInstance();
    AnnotatedClassNode info;
    // The class being written is matched by name and read from its own bytes through
    // transformBytes; every other name goes to lookupEntry.
    if (this.className.equals(name))
    {
      info = cache.transformBytes(name, this.classBytes, this.loader);
    }
    else
    {
      info = cache.lookupEntry(name, this.loader);
    }
    // When failOnMissing is set and the entry's isArray returns true, a BciException is thrown
    // naming the type and the loader, or a fixed text when the loader is null.
    if ((this.failOnMissing) && (info.isArray()))
      throw new BciException(String.format(STRINGS[0], name, this.loader != null ? this.loader : STRINGS[1]));
    return info;
  }

  // Undoes the XOR masking of the encoded string constants.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      // The mask repeats every five characters; for example index 7 gives 7 % 5 = 2 and mask 15,
      // and XOR with the same mask restores the character.
      switch (index % 5)
      {
      case 0:
        mask = 32;
        break;
      case 1:
        mask = 28;
        break;
      case 2:
        mask = 15;
        break;
      case 3:
        mask = 96;
        break;
      default:
        mask = 32;
        break;
      }
      chars[index] = (char)(chars[index] ^ mask);
    }
    return new String(chars).intern();
  }
}
