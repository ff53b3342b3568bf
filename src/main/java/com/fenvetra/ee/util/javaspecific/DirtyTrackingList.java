/*
 * An ArrayList that caches its hashCode and recomputes it only after a change. Overridden mutators
 * set a dirty flag, and hashCode also compares modCount, so structural changes made through paths
 * not overridden here are caught too.
 */
package com.fenvetra.ee.util.javaspecific;

import java.util.ArrayList;
import java.util.Collection;

public class DirtyTrackingList<E>
        extends ArrayList<E> {
    private int cachedHash;
    private boolean dirty;
    private int hashedModCount;

    public DirtyTrackingList() {
        this.dirty = true;
    }

    public DirtyTrackingList(int initialCapacity) {
        super(initialCapacity);
        this.dirty = true;
    }

    public DirtyTrackingList(Collection<? extends E> c) {
        super(c);
        this.dirty = true;
    }

    /**
     * Needed because ArrayList.set leaves modCount unchanged, so the modCount check alone would
     * miss a replacement.
     */
    @Override
    public E set(int index, E element) {
        this.dirty = true;
        return super.set(index, element);
    }

    @Override
    public boolean add(E o) {
        this.dirty = true;
        return super.add(o);
    }

    @Override
    public void add(int index, E element) {
        this.dirty = true;
        super.add(index, element);
    }

    @Override
    public E remove(int index) {
        this.dirty = true;
        return super.remove(index);
    }

    @Override
    public boolean remove(Object o) {
        this.dirty = true;
        return super.remove(o);
    }

    @Override
    public void clear() {
        this.dirty = true;
        super.clear();
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        this.dirty = true;
        return super.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        this.dirty = true;
        return super.addAll(index, c);
    }

    @Override
    public int hashCode() {
        // An element whose own hash changes in place trips neither check, so the cached value
        // holds only while elements keep their hashes.
        if (this.dirty || this.hashedModCount != this.modCount) {
            this.cachedHash = super.hashCode();
            this.dirty = false;
            this.hashedModCount = this.modCount;
        }
        return this.cachedHash;
    }
}
