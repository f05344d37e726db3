/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding through the standard JCE, taking the
 * key as a hex string, and converts between bytes and lowercase hex. encrypt and decrypt both turn
 * the key into raw bytes with convertHexString(String), so it must be an even-length run of valid
 * hex digits whose byte count AES accepts. md5crypt yields 32 hex characters, a 16-byte key, which
 * can be passed straight in as that key argument.
 */
package com.belmevia.lib.crypt;

import java.security.AlgorithmParameters;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryption {
    public static final String ENCRYPTION_ALGORITHM = "AES/CBC/PKCS5Padding";
    public static final String ENCRYPTION_ALGORITHM2 = "AES/CBC/PKCS5Padding";

    /**
     * The IV goes in as AlgorithmParameters, and CBC requires 16 bytes; an odd-length key makes
     * getKey pass null to SecretKeySpec, which throws.
     */
    public static byte[] encrypt(final byte[] clearText, final String key, final byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        AlgorithmParameters p = AlgorithmParameters.getInstance("AES");
        p.init(new IvParameterSpec(iv));
        c.init(Cipher.ENCRYPT_MODE, getKey(key), p);

        return c.doFinal(clearText);
    }

    public static byte[] decrypt(final byte[] encryptedData, final String key, final byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(ENCRYPTION_ALGORITHM);
        AlgorithmParameters p = AlgorithmParameters.getInstance("AES");
        // With a null iv the cipher is initialised from the key alone, without any IV parameters.
        if (iv != null) {
            p.init(new IvParameterSpec(iv));
            c.init(Cipher.DECRYPT_MODE, getKey(key), p);
        } else {
            c.init(Cipher.DECRYPT_MODE, getKey(key));
        }

        return c.doFinal(encryptedData);
    }

    private static SecretKeySpec getKey(final String key) throws Exception {
        SecretKeySpec k = new SecretKeySpec(convertHexString(key), "AES");

        return k;
    }

    private static byte[] getIv() throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);

        return iv;
    }

    /**
     * New Java arrays are already zero, so each call returns a fresh array of 16 zero bytes.
     */
    public static byte[] getBlankIv() {
        byte[] blankIv = new byte[16];
        for (int idx = 0; idx < 16; idx++)
            blankIv[idx] = 0;

        return blankIv;
    }

    /**
     * Digests value's bytes in the platform default charset and returns 32 hex characters, or null
     * if any step throws, for example when value is null.
     */
    public static String md5crypt(final String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(value.getBytes());
            byte[] digested = md.digest();
            return convertHexString(digested);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Each byte becomes two lowercase hex digits, with a 0 added in front of single digits.
     * Masking with 0xff stops negative bytes from sign-extending, so (byte)-1 gives "ff" and 10
     * gives "0a". An empty array gives "".
     */
    public static String convertHexString(final byte[] data) {
        String result = "";
        for (int idx = 0, length = data.length; idx < length; ++idx) {
            String segment = "" + Integer.toHexString(0x000000ff & data[idx]);
            if (segment.length() == 1) {
                segment = result + "0" + segment;
            } else {
                segment = result + segment;
            }

            result = segment;
        }
        return result;
    }

    /**
     * Parses each pair of hex digits into one byte, so "0aff" gives {10, -1}. Returns null for
     * null or odd-length input, and Integer.parseInt throws NumberFormatException on a non-hex
     * pair.
     */
    public static byte[] convertHexString(final String str) {
        if (str == null || str.length() % 2 != 0)
            return null;

        byte[] result = new byte[str.length() / 2];

        for (int idx = 0; idx < str.length(); idx += 2) {
            String nextValue = str.substring(idx, idx + 2);
            result[idx / 2] = (byte) Integer.parseInt(nextValue, 16);
        }
        return result;
    }

    /**
     * Encrypts a sample sentence with an MD5-derived key and a zero IV, decrypts it with a second
     * zero array, and prints the recovered text.
     */
    public static void main(final String[] args) {
        String toDecrypted = "Dies ist ein Test zum Encrypten abcdefg";

        try {

            String key = md5crypt("testkey2345");
            byte[] iv = new byte[16];
            for (int i = 0; i < 16; i++)
                iv[i] = 0;

            // Test Encrypt
            byte[] encrypted = encrypt(toDecrypted.getBytes(), key, iv);
            byte[] blankIv = new byte[16];
            byte[] decrypted = decrypt(encrypted, key, blankIv);

            System.out.println("Decrypt : " + new String(decrypted, "UTF-8"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
