/*
 * Exercises the static IP helpers: membership in a single dash-separated range, in a list that
 * mixes ranges and single addresses, and in a three-argument form, plus the round trip between
 * dotted text and a long and the listing of every address between two ends.
 */
package cn.mivolix.gdcontainer.framework.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class IpAddressUtilTest {

    @Test
    public void checksRanges() {
        // The range is written as start-end and the tests treat both ends as inclusive, so .5 lies
        // inside .1 to .10 and .11 lies outside.
        assertTrue(IpAddressUtil.isIpInAddressRange("203.0.113.5", "203.0.113.1-203.0.113.10"));
        assertFalse(IpAddressUtil.isIpInAddressRange("203.0.113.11", "203.0.113.1-203.0.113.10"));
        assertTrue(IpAddressUtil.isIpInAddressRange("10.0.0.7", Arrays.asList("10.0.1.0-10.0.1.9", "10.0.0.7")));
        assertFalse(IpAddressUtil.isIpInAddressRange("10.0.0.8", Arrays.asList("10.0.0.7")));
        assertTrue(IpAddressUtil.isIpInAddressRange("10.0.0.1", "10.0.0.255", "10.0.0.200"));
        // With 255 as the first octet the value exceeds the int range (255 × 2^24 = 4278190080,
        // plus the lower octets), so the round trip checks that the long conversion and its
        // inverse keep the address.
        assertEquals("255.1.0.3", IpAddressUtil.longToAddress(IpAddressUtil.addressToLong("255.1.0.3")));
    }

    @Test
    public void generatesRanges() {
        assertArrayEquals(new String[] { "10.0.0.254", "10.0.0.255", "10.0.1.0" },
                IpAddressUtil.generateIpRange("10.0.0.254", "10.0.1.0"));
        // A start above the end yields an empty array rather than an error.
        assertEquals(0, IpAddressUtil.generateIpRange("10.0.0.5", "10.0.0.4").length);
    }
}
