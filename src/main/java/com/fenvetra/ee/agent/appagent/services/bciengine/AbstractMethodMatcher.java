package com.fenvetra.ee.agent.appagent.services.bciengine;

import com.fenvetra.ee.agent.util.Logger2;

import java.util.List;

/**
 * Base method matcher whose default implementation matches nothing.
 */
public abstract class AbstractMethodMatcher<T> implements MethodMatcher{

  
  /**
   * Default implementation: never matches.
   *
   */
  public boolean matchesMethod(final List<PooledEvent> events, final T obj, final String methodName, final String signature, final Logger2 log, final int dbgOptions) {
    return false;
  }
}
