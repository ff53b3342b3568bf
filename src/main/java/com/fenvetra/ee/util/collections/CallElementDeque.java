package com.fenvetra.ee.util.collections;

import java.util.LinkedList;

/** The linked-list implementation of {@link DoubleEndedList}. */
public class CallElementDeque<E> extends LinkedList<E> implements DoubleEndedList<E> {
    private static final long serialVersionUID = 1L;
}
