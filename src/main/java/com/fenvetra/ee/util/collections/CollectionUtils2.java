/*
 * Static wrappers over Arrays, Collections and Collection that build, sort, hash and print
 * collections. Several pairs, such as listOf and asList, run the same code. The hash helpers
 * return 0 for null, and the toString helpers return "null" for null.
 */
package com.fenvetra.ee.util.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Small null-tolerant helpers over the JDK collections. */
public final class CollectionUtils2 {
    private CollectionUtils2() {
    }

    public static <T> T[] toArrayOf(Collection<? extends T> c, T[] a) {
        return c.toArray(a);
    }

    public static <T> T[] toArray(Collection<? extends T> c, T[] a) {
        return c.toArray(a);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        // The list is backed by the array: a set on either side shows on the other, and add or
        // remove throws UnsupportedOperationException.
        return Arrays.asList(a);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return Arrays.asList(a);
    }

    @SafeVarargs
    public static <T> Set<T> hashSetOf(T... a) {
        // Duplicates collapse, so hashSetOf(1, 1, 2) gives a set of size 2.
        return new HashSet<T>(Arrays.asList(a));
    }

    public static <T> List<T> emptyList() {
        // The empty collections are shared and immutable, so adding to them throws.
        return Collections.emptyList();
    }

    public static <T> Set<T> emptySet() {
        return Collections.emptySet();
    }

    public static <K, V> Map<K, V> emptyMap() {
        return Collections.emptyMap();
    }

    public static <T> T removeAt(List<T> list, int index) {
        return list.remove(index);
    }

    public static <T> void sortWith(List<T> list, Comparator<? super T> c) {
        // Collections.sort is stable; a null comparator sorts by natural order.
        Collections.sort(list, c);
    }

    public static <T extends Comparable<? super T>> void sortNaturally(List<T> list) {
        Collections.sort(list);
    }

    public static long[] toLongArray(Collection<Long> c) {
        long[] ret = new long[c.size()];
        int i = 0;
        for (Long l : c) {
            // Unboxing throws NullPointerException on a null element; [3, 7] gives {3, 7}.
            ret[i++] = l;
        }
        return ret;
    }

    public static int contentHash(Object[] a) {
        return Arrays.hashCode(a);
    }

    public static String arrayToString(Object[] a) {
        return Arrays.toString(a);
    }

    public static int mapHashCode(Map<?, ?> m) {
        // null gives 0, the same hash an empty map has.
        return m == null ? 0 : m.hashCode();
    }

    public static int collectionHashCode(Collection<?> c) {
        return c == null ? 0 : c.hashCode();
    }

    public static String mapToString(Map<?, ?> m) {
        // String.valueOf returns "null" for a null map instead of throwing.
        return String.valueOf(m);
    }

    public static String collectionToString(Collection<?> c) {
        return String.valueOf(c);
    }
}
