/*
 * Holds a name, an integer level and arguments in reusable objects kept in a small per-thread
 * pool. obtain takes the last pooled event of the current thread, or makes a new one, and fills
 * it. recycle resets the events in a caller's list back into that pool, up to four per thread, and
 * then clears the list. toString renders the level through StringLookup.DEFAULT.
 */
package com.fenvetra.ee.agent.appagent.services.bciengine;

import java.util.Arrays;
import java.util.List;

public class PooledEvent {

  public static final int NO_LEVEL = Integer.MIN_VALUE;

  private String name;
  private int level = NO_LEVEL;
  private Object[] args = null;

  private static final String[] STRINGS = { decode(""), decode("") };

  private PooledEvent() {
    // do nothing
  }

  @Override
public String toString() {
    return new StringBuilder("[").append(getName())
        .append(STRINGS[1])
        .append(StringLookup.DEFAULT.nameOf(getLevel()))
        .append(STRINGS[0])
        .append(Arrays.asList(getArgs()).toString()).toString();
  }

  public String getName() {
    return name;
  }

  public int getLevel() {
    return level;
  }

  public Object[] getArgs() {
    return args;
  }

  public void reset(String name, int level, Object... args) {
    this.name = name;
    this.level = level;
    this.args = args;
  }

  private static final int POOL_SIZE = 4;
  private static ThreadLocal<List<PooledEvent>> pool;

  static {
    pool = new ThreadPendingList();
  }

  public static PooledEvent obtain(String name, int level, Object... args) {
    PooledEvent ev = null;

    List<PooledEvent> pendingQueue = pool.get();

    if (!pendingQueue.isEmpty()) {
      // Taking from the end of the list avoids shifting the remaining elements.
      ev = pendingQueue.remove(pendingQueue.size() - 1);
    } else {
      ev = new PooledEvent();
    }

    ev.reset(name, level, args);
    return ev;
  }
  
  public static void recycle(List<PooledEvent> events) {
    
    List<PooledEvent> pendingQueue = pool.get();
    
    // With four slots and three events already pooled, only the first event given is kept; the
    // rest are left for garbage collection, and the list is cleared either way.
    int emptySlots = POOL_SIZE - pendingQueue.size();
    
    int idx = 0;
    while (emptySlots > 0 && idx < events.size()) {
      PooledEvent ev = events.get(idx++);
      // Clears the name, sets the level to 0 and passes an empty varargs array, so pooled events
      // keep no references to old arguments.
      ev.reset(null, 0);
      pendingQueue.add(ev);
      emptySlots--;
    }
    
    events.clear();
  }

  // Decodes the XOR-masked string constants.
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 63;
          break;
        case 1:
          key = 97;
          break;
        case 2:
          key = 82;
          break;
        case 3:
          key = 76;
          break;
        default:
          key = 121;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

}
