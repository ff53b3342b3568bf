/*
 * Removes by position through List.remove(int) and returns the removed element.
 */
package com.fenvetra.ee.util.collections;

import java.util.List;

public final class Lists {
    private Lists() {
    }

    public static <T> T removeAt(List<T> list, int index) {
        return list.remove(index);
    }
}
