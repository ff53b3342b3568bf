/*
 * Checks Version ordering over all four numeric parts, its dotted toString and its equality. Text
 * that does not parse, or null, must give the same result as the no-argument constructor.
 * ProductVersion is checked for comparisons over three parts, sameVersion, and the SMALL size when
 * its first argument is null.
 */
package com.fenvetra.ee.util.version;

import static org.junit.Assert.*;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesAllFourParts() {
        Version v = new Version(4, 2, 1, 7);
        assertEquals(0, v.compareTo(new Version(4, 2, 1, 7)));
        // compareTo returns exactly 1 or -1, not just a sign. Here the last part decides, 7
        // against 6; in the next line a minor of 2 against 3 outranks the larger later parts.
        assertEquals(1, v.compareTo(new Version(4, 2, 1, 6)));
        assertEquals(-1, v.compareTo(new Version(4, 3, 0, 0)));
        assertTrue(v.isAtLeast(new Version(4, 2, 1, 7)));
        assertFalse(v.isAtLeast(new Version(5, 0, 0, 0)));
        assertEquals("4.2.1.7", v.toString());
        assertEquals(new Version(4, 2, 1, 7), v);
    }

    @Test
    public void unparsableTextGivesZeroVersion() {
        assertEquals(new Version(), new Version("not a version"));
        assertEquals(new Version(), new Version((String) null));
    }

    @Test
    public void productVersionComparesMajorMinorMicro() {
        ProductVersion pv = new ProductVersion(3, 8, 2);
        assertTrue(pv.isAtLeast(new ProductVersion(3, 8, 2)));
        assertTrue(pv.isAtLeast(new ProductVersion(3, 7, 9)));
        assertFalse(pv.isAtLeast(new ProductVersion(3, 8, 3)));
        assertTrue(pv.isAtLeast(new Version(3, 8, 9, 9)));
        assertTrue(pv.sameVersion(new ProductVersion(3, 8, 2)));
        assertEquals(ControllerVersion.Size.SMALL, new ProductVersion(null, "whatever").getSize());
    }
}
