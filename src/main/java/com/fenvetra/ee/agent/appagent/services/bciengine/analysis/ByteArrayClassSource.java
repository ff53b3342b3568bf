/*
 * Wraps a class name and its raw class-file bytes together with a class loader, so
 * DeferredClassBase can build an AnnotatedClassNode from them on demand.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

class ByteArrayClassSource extends DeferredClassBase
{
  private final String className;
  private final byte[] classBytes;

  ByteArrayClassSource(String className, byte[] classBytes, ClassLoader loader)
  {
    super(loader);
    this.className = className;
    this.classBytes = classBytes;
  }

  @Override
  AnnotatedClassNode createClassInfo()
  {
    // A fresh node is built on every call; nothing is kept here.
    return new AnnotatedClassNode(this.className, this.classBytes, this.loader);
  }

  @Override
  String getClassName()
  {
    return ClassNameUtils.toClassName(this.className);
  }
}
