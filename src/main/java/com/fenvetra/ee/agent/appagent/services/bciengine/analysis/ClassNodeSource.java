/*
 * Adapts an already parsed ASM ClassNode and its class loader to DeferredClassBase. It builds an
 * AnnotatedClassNode from the node on demand and reports the node's name through
 * ClassNameUtils.toClassName.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.tree.ClassNode;
import com.fenvetra.ee.agent.appagent.services.bciengine.ClassNameUtils;

class ClassNodeSource extends DeferredClassBase
{
  private final ClassNode node;

  ClassNodeSource(ClassNode node, ClassLoader loader)
  {
    super(loader);
    this.node = node;
  }

  @Override
  AnnotatedClassNode createClassInfo()
  {
    return new AnnotatedClassNode(this.node, this.loader);
  }

  @Override
  String getClassName()
  {
    return ClassNameUtils.toClassName(this.node.name);
  }
}
