/*
 * Adapts an already loaded Class, with or without its class-file bytes, to DeferredClassBase, and
 * takes the loader from the class itself.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

class LoadedClassSource extends DeferredClassBase
{
  private final Class<?> loadedClass;
  private byte[] classBytes;

  LoadedClassSource(Class<?> loadedClass)
  {
    // No bytes are known in this form, so null is passed on to AnnotatedClassNode.
    this(loadedClass, null);
  }

  LoadedClassSource(Class<?> loadedClass, byte[] classBytes)
  {
    super(loadedClass.getClassLoader());
    this.loadedClass = loadedClass;
    this.classBytes = classBytes;
  }

  @Override
  AnnotatedClassNode createClassInfo()
  {
    return new AnnotatedClassNode(this.loadedClass, this.classBytes);
  }

  @Override
  String getClassName()
  {
    // Class.getName already returns the dotted binary name, so no conversion is applied here.
    return this.loadedClass.getName();
  }
}
