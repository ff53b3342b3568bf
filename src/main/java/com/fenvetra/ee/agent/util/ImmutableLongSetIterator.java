/*
 * Walks the occupied slots of source in index order and yields each slot's index and stored long
 * through one reused IndexedLong. The index starts at -1, so the first scan begins at slot 0.
 */
package com.fenvetra.ee.agent.util;

final class ImmutableLongSetIterator extends LookaheadIterator<IndexedLong> {
    /**
     * The same instance comes back on every step, so callers must copy index and value before
     * asking for the next element.
     */
    private final IndexedLong current;
    private final LongBitSet source;
    final LongBitSet target;
    
    public ImmutableLongSetIterator(final LongBitSet target, final LongBitSet source) {
        super();
        this.current = new IndexedLong();
        this.target = target;
        this.current.index = -1;
        this.source = source;
    }
    
    @Override
    protected IndexedLong computeNext() {
        final boolean localSkip = AgentRuntimeFlags.breakLoop;
        int localCurrentIndex = this.current.index + 1;
        final int arrayLength = this.source.slots.length;
        // advance to the next occupied slot
        while (localCurrentIndex < arrayLength) {
            if (this.source.occupied[localCurrentIndex]) {
                break;
            }
            ++localCurrentIndex;
            if (localSkip) {
                break;
            }
        }
        // At the array end the iteration is marked finished through finish(), and null is
        // returned.
        if (localCurrentIndex == arrayLength) {
            this.finish();
            return null;
        }
        this.current.index = localCurrentIndex;
        this.current.value = this.source.values[localCurrentIndex];
        return this.current;
    }
}
