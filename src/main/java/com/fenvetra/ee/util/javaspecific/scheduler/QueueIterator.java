/*
 * Presents a BoundedTaskQueue's scheduled tasks as Runnables by wrapping the iterator of its
 * underlying queue, with hasNext, next and remove passed straight through to it.
 */
package com.fenvetra.ee.util.javaspecific.scheduler;

import java.util.Iterator;

class QueueIterator implements Iterator<Runnable> {
	private Iterator<ScheduledTask> delegate;

	final BoundedTaskQueue owner;
	
	QueueIterator(BoundedTaskQueue owner) {
		this.owner = owner;
		this.delegate = BoundedTaskQueue.getQueue(owner).iterator();
	}

	public boolean hasNext() {
		return delegate.hasNext();
	}

	public Runnable next() {
		return delegate.next();
	}

	public void remove() {
		delegate.remove();
	}
}
