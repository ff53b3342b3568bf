/*
 * Holds a map of counts keyed by name together with a list of names. The constructor stores both
 * references as given, and either may be null.
 */
package com.fenvetra.ee.util.collections;

import java.util.List;
import java.util.Map;

public class KeyedStats {
  private final Map<String, Long> counts;
  private final List<String> names;
  /**
   * empty() returns this one shared instance, whose map and list are both null.
   */
  private static final KeyedStats EMPTY = new KeyedStats(null,null);
  
  public KeyedStats(Map<String, Long> counts,List<String> names) {
    this.counts = counts;
    this.names=names;
  }

  public Map<String, Long> getCounts() {
    return counts;
  }
  
  public List<String> getNames() {
    return names;
  }

  public static KeyedStats empty() {
    return EMPTY;
  }
}
