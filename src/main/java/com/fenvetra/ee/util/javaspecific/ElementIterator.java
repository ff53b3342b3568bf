/*
 * Wraps a java.util.Iterator, or the iterator of an Iterable, and forwards hasNext, next and
 * remove to it.
 */
package com.fenvetra.ee.util.javaspecific;

import java.util.Iterator;

public class ElementIterator<T> {
        private Iterator<T> iterator;
        public ElementIterator(Iterable<T> it)
        {
            // iterator() is called once here, so the wrapper covers a single pass.
            iterator = it.iterator();
        }

        public ElementIterator(Iterator<T> iterator)
        {
            this.iterator = iterator;
        }

        public boolean hasNext() {
            return this.iterator.hasNext();
        }

        public T next() {
            return this.iterator.next();
        }

        public void remove() {
        	// Throws whatever the underlying iterator throws, such as
        	// UnsupportedOperationException.
        	this.iterator.remove();
        }
    }
