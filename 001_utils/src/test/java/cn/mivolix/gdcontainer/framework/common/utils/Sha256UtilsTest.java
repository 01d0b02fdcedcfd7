/*
 * Pins the SHA-256 helpers to the standard digest of "abc" and shows how the salted variants
 * relate. A plain salt is appended after the input, a fixed salt changes the digest, and the slow
 * variant equals ten chained fixed-salt hashes.
 */
package cn.mivolix.gdcontainer.framework.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class Sha256UtilsTest {

    @Test
    public void hashes() throws Exception {
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", Sha256Utils.sha256("abc"));
        // "a" with salt "bc" hashes the same as "abc", so the salt is concatenated after the
        // input.
        assertEquals(Sha256Utils.sha256("abc"), Sha256Utils.sha256WithSalt("a", "bc"));
        assertNotEquals(Sha256Utils.sha256WithFixedSalt("pw", "s1"), Sha256Utils.sha256WithFixedSalt("pw", "s2"));
        assertNotEquals(Sha256Utils.sha256("pw"), Sha256Utils.sha256WithFixedSalt("pw"));
    }

    @Test
    public void slowHashRepeatsFixedSaltHash() throws Exception {
        // Ten rounds, each feeding the previous digest back in as the next input, reproduce what
        // the slow variant returns for the same password.
        String digest = "pw";
        for (int i = 0; i < 10; i++) {
            digest = Sha256Utils.sha256WithFixedSalt(digest);
        }
        assertEquals(digest, Sha256Utils.slowSha256WithFixedSalt("pw"));
        // Giving the slow variant an explicit salt changes its result.
        assertNotEquals(digest, Sha256Utils.slowSha256WithFixedSalt("pw", "salt"));
    }
}
