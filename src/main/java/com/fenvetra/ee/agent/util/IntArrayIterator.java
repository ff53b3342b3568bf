/*
 * Walks the first size entries of an int array and hands out the same mutable IntPair each time,
 * with start holding the index and end holding the value there.
 */
package com.fenvetra.ee.agent.util;

final class IntArrayIterator extends LookaheadIterator<IntPair> {
    private final IntPair cursor = new IntPair();

    private final int size;
    private final int[] values;

    public IntArrayIterator(int[] values, int size) {
        cursor.start = -1; //Will be incremented
        this.size = size;
        this.values = values;
    }

    @Override
    protected IntPair computeNext() {
        // Iteration finishes once start reaches size - 1; with size 0 the first call ends it.
        // Callers must copy the pair before advancing.
        if(cursor.start+1==size) {
            finish();
            return null;
        }
        cursor.end = values[++cursor.start];
        return cursor;
    }

}
