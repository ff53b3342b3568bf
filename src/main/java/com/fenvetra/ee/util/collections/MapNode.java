/*
 * Represents a hash-map entry that keeps its key, value and cached hash, plus a next link that
 * chains entries in one bucket. Nodes can be reused: clear() blanks every field and set() refills
 * them. afterInsert and afterRemoval do nothing here and are left for subclasses to override.
 */
package com.fenvetra.ee.util.collections;

import java.util.HashMap;
import java.util.Map;

class MapNode<K, V> implements Map.Entry<K, V> {

  K key;
  V value;
  MapNode<K, V> next;
  /**
   * After clear(), hash is -1.
   */
  int hash;

  MapNode() {
    clear();
  }

  // Creates new entry.
  MapNode(int h, K k, V v, MapNode<K, V> n) {
    value = v;
    next = n;
    key = k;
    hash = h;
  }

  void set(int h, K k, V v, MapNode<K, V> n) {
    value = v;
    next = n;
    key = k;
    hash = h;
  }

  void afterInsert(HashMap<K, V> map) {
  }

  void afterRemoval(HashMap<K, V> map) {
  }

  public void clear() {
    key = null;
    value = null;
    next = null;
    hash = -1;

  }

  public final K getKey() {
    return key;
  }

  public final V getValue() {
    return value;
  }

  /**
   * Returns the previous value and leaves key and hash unchanged.
   */
  public final V setValue(V newValue) {
    V oldValue = value;
    value = newValue;
    return oldValue;
  }

  /**
   * Two entries are equal when both key and value match, and null matches only null, so a node can
   * equal another Map implementation's entry.
   */
  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof Map.Entry))
      return false;
    Map.Entry e = (Map.Entry) o;
    Object k1 = getKey();
    Object k2 = e.getKey();
    if ((k1 == k2 || (k1 != null && k1.equals(k2)))) {
      Object v1 = getValue();
      Object v2 = e.getValue();
      if (v1 == v2 || (v1 != null && v1.equals(v2)))
        return true;
    }
    return false;
  }

  /**
   * Key hash XOR value hash; for example, 6 and 3 give 5.
   */
  @Override
  public final int hashCode() {
    return (key == null ? 0 : key.hashCode()) ^
      (value == null ? 0 : value.hashCode());
  }

  @Override
  public final String toString() {
    return getKey() + "=" + getValue();
  }

}
