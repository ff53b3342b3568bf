/*
 * Checks that DirtyTrackingList's hashCode follows changes made through inherited List methods
 * such as sort and removeAll.
 */
package com.fenvetra.ee.util.javaspecific;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class DirtyTrackingListTest {
    @Test
    public void hashFollowsChangesMadeThroughInheritedMethods() {
        DirtyTrackingList<String> list = new DirtyTrackingList<String>(Arrays.asList("b", "a", "c"));
        // The hash is computed first, so the later asserts would catch a stale cached value.
        list.hashCode();
        list.sort(null);
        assertEquals(Arrays.asList("a", "b", "c").hashCode(), list.hashCode());
        list.removeAll(Collections.singleton("b"));
        assertEquals(Arrays.asList("a", "c").hashCode(), list.hashCode());
    }
}
