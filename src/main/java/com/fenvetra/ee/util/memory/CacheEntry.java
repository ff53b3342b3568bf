/*
 * Holds a weakly referenced object with its slot index, label and owning cache, so the entry alone
 * does not keep the object alive.
 */
package com.fenvetra.ee.util.memory;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

class CacheEntry {
   int slotIndex;
   String label;
   Reference<Object> referent;
   final MemoryCache owner;

   CacheEntry(MemoryCache owner, Object referent, int slotIdx, String label) {
      this.owner = owner;
      this.referent = new WeakReference(referent);
      this.slotIndex = slotIdx;
      this.label = label;
   }
}
