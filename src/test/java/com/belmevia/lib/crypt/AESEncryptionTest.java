/*
 * Tests the AES helpers. A round trip under a fixed key and the blank IV must give back the clear
 * bytes. Hex conversion must work both ways, and md5crypt must give the expected digest.
 */
package com.belmevia.lib.crypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

public class AESEncryptionTest {
    private static final String KEY = "00112233445566778899aabbccddeeff";

    @Test
    public void encryptThenDecryptGivesTheClearTextBack() throws Exception {
        byte[] clear = "hello second line".getBytes(StandardCharsets.UTF_8);
        // The same IV must go to both encrypt and decrypt, or the first block does not decrypt to
        // the clear text.
        byte[] iv = AESEncryption.getBlankIv();
        byte[] sealed = AESEncryption.encrypt(clear, KEY, iv);
        assertFalse(Arrays.equals(clear, sealed));
        // The clear text is 17 bytes, not a multiple of 16. A length that divides by 16 shows the
        // output is padded to whole AES blocks.
        assertEquals(0, sealed.length % 16);
        assertArrayEquals(clear, AESEncryption.decrypt(sealed, KEY, iv));
    }

    @Test
    public void hexStringsConvertBothWays() {
        byte[] bytes = AESEncryption.convertHexString(KEY);
        // Two hex digits make one byte, so the 32-digit key gives 16 bytes.
        assertEquals(16, bytes.length);
        // The output is lowercased because the test does not fix the case of the hex digits.
        assertEquals(KEY, AESEncryption.convertHexString(bytes).toLowerCase());
        assertEquals("5d41402abc4b2a76b9719d911017c592", AESEncryption.md5crypt("hello").toLowerCase());
    }
}
