/*
 * Resolves a class by name for DeferredClassBase. It first tries to load the class through
 * ClassMetadataCache.loadClassVia and otherwise reads its class-file resource through
 * findClassStream. When neither works the result is null and the miss is logged, at info level
 * only when logMissing is set.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;
import com.fenvetra.ee.agent.util.AgentRuntimeFlags;

class LoaderClassSource extends DeferredClassBase
{
  private final String className;
  private final boolean logMissing;
  final ClassMetadataCache cache;
  private static final String[] STRINGS;

  static
  {
    STRINGS = new String[] { decode(""), decode("") };
  }

  LoaderClassSource(ClassMetadataCache cache, String className, ClassLoader loader)
  {
    // Missing classes are logged unless the four-argument constructor is given false.
    this(cache, className, loader, true);
  }

  LoaderClassSource(ClassMetadataCache cache, String className, ClassLoader loader, boolean logMissing)
  {
    super(loader);
    this.cache = cache;
    this.className = className;
    this.logMissing = logMissing;
  }

  @Override
  AnnotatedClassNode createClassInfo()
  {
    AnnotatedClassNode info = null;
    // A class obtained this way takes priority, and the resource lookup is then skipped.
    Class loadedClass = ClassMetadataCache.loadClassVia(this.cache, this.className, this.loader);
    if (loadedClass != null)
    {
      info = new AnnotatedClassNode(loadedClass);
    }
    else
    {
      // The resource name is the internal, slash-separated name followed by a fixed suffix taken
      // from STRINGS.
      String resourceName = ClassNameUtils.toInternalName(this.className) + STRINGS[1];
      ClassSource source = this.cache.findClassStream(resourceName, this.loader);
      if (source != null)
      {
        info = new AnnotatedClassNode(this.className, source);
      }
      else
      {
        // With info logging and logMissing both on, the miss is logged at info and null is
        // returned at once. If AgentRuntimeFlags.fallThrough is set, execution goes on and the
        // debug line below may also be written.
        if ((ClassMetadataCache.LOG.isInfoEnabled()) && (this.logMissing))
        {
          ClassMetadataCache.LOG.info(STRINGS[0] + this.className);
          if (!AgentRuntimeFlags.fallThrough)
            return info;
        }
        if (ClassMetadataCache.LOG.isDebugEnabled())
          ClassMetadataCache.LOG.debug(STRINGS[0] + this.className);
      }
    }
    // Null here means that neither a loaded class nor a class-file stream was found.
    return info;
  }

  @Override
  String getClassName()
  {
    return ClassNameUtils.toClassName(this.className);
  }

  // Undoes the XOR masking of the encoded string constants.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int index = 0; index < chars.length; index++)
    {
      int mask;
      switch (index % 5)
      {
      case 0:
        mask = 122;
        break;
      case 1:
        mask = 81;
        break;
      case 2:
        mask = 49;
        break;
      case 3:
        mask = 32;
        break;
      default:
        mask = 33;
        break;
      }
      chars[index] = (char)(chars[index] ^ mask);
    }
    return new String(chars).intern();
  }
}
