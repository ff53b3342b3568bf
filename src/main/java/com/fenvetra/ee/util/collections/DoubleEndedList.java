/*
 * Declares a List that is also a Queue, with read, insert and remove access at both ends.
 */
package com.fenvetra.ee.util.collections;

import java.util.List;
import java.util.Queue;

public abstract interface DoubleEndedList<E> extends List<E>, Queue<E>
{
  public abstract E getLast();

  public abstract void addFirst(E element);

  public abstract E removeLast();
}
