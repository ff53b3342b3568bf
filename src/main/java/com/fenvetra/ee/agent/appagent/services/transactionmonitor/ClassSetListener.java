/*
 * Callback that receives a set of class names recorded under a string key.
 */
package com.fenvetra.ee.agent.appagent.services.transactionmonitor;

import java.util.Set;

public abstract interface ClassSetListener
{
  public abstract void recordClasses(String key, Set<String> classNames);
}
