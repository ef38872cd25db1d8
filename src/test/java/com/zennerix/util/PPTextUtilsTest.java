/*
 * Checks that PPTextUtils abbreviates counts with k, m and b suffixes and one rounded decimal, and
 * how stringFromCount shows zero and large counts.
 */
package com.zennerix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PPTextUtilsTest {
    @Test
    public void countsAreAbbreviatedWithOneRoundedDecimal() {
        assertEquals("999", PPTextUtils.numberToString(999));
        assertEquals("1.3k", PPTextUtils.numberToString(1250));
        assertEquals("2k", PPTextUtils.numberToString(1950));
        // 999950 is 999.95k, which rounds to 1000k and so moves up to 1m.
        assertEquals("1m", PPTextUtils.numberToString(999950));
        assertEquals("1b+", PPTextUtils.numberToString(2000000000L));
        assertEquals("No", PPTextUtils.stringFromCount(0, true));
        assertEquals("1,234,567", PPTextUtils.stringFromCount(1234567, true));
    }
}
