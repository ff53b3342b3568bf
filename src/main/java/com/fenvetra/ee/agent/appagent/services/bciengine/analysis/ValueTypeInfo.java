/*
 * Exposes an ASM Type for a value together with an enabled flag.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine.analysis;

import com.fenvetra.asm501.org.objectweb.asm.Type;

public abstract interface ValueTypeInfo
{
  public abstract boolean isEnabled();
  
  public abstract Type getType();
}
