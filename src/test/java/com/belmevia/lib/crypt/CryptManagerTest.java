/*
 * Tests the conditional encryption of CryptManager. A valid key marks sealed data with ':', '*'
 * and the key number, and decryption reverses it. An expired key leaves outgoing data clear and
 * can no longer decrypt.
 */
package com.belmevia.lib.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptManagerTest {
    private static final String KEY = "00112233445566778899aabbccddeeff";

    @Test
    public void validKeyEncryptsWithItsNumberAndExpiredKeyLeavesDataClear() {
        CryptManager cm = CryptManager.instance();
        byte[] clear = "INVITE sip:bob".getBytes(StandardCharsets.UTF_8);

        cm.setEncryption(7, KEY, 60);
        byte[] sealed = cm.conditionalEncryptBytes(clear);
        // The first three bytes form the header that decryption checks: ':', '*', then the key
        // number given to setEncryption.
        assertEquals(':', sealed[0]);
        assertEquals('*', sealed[1]);
        assertEquals(7, sealed[2]);
        assertArrayEquals(clear, cm.conditionalDecryptBytes(sealed));
        // Data without the header comes back as the same array instance, not a copy.
        assertSame(clear, cm.conditionalDecryptBytes(clear));

        // A lifetime of -1 makes the key already expired when it is set.
        cm.setEncryption(8, KEY, -1);
        assertSame(clear, cm.conditionalEncryptBytes(clear));
        // The expired key is dropped: a message sealed with number 8 no longer decrypts.
        sealed[2] = 8;
        assertSame(sealed, cm.conditionalDecryptBytes(sealed));
    }

    @Test
    public void keyNumberAbove127StillDecrypts() {
        CryptManager cm = CryptManager.instance();
        byte[] clear = "INVITE sip:bob".getBytes(StandardCharsets.UTF_8);

        // A Java byte holds 200 as -56. The round trip shows that the key number read back from
        // the header still finds the key stored as 200.
        cm.setEncryption(200, KEY, 60);
        assertArrayEquals(clear, cm.conditionalDecryptBytes(cm.conditionalEncryptBytes(clear)));
    }
}
