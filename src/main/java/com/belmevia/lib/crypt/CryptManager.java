/*
 * Keeps AES keys by number in one process-wide instance and marks one of them active. Outgoing
 * bytes are encrypted with the active key, and incoming bytes are decrypted with whichever key
 * number they carry. Until setEncryption runs, or once the active key has expired,
 * conditionalEncryptBytes returns its input unchanged. Encrypted output is framed as ':' '*'
 * keynum followed by the ciphertext, and conditionalDecryptBytes reads the same three-byte header.
 * Every failure path returns the input unchanged instead of throwing.
 */
package com.belmevia.lib.crypt;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.StringExtra;

import java.util.Map;
import java.util.TreeMap;

public class CryptManager {
    /**
     * Calling setEncryption again with the same number replaces the entry. The initial active
     * number of -1 finds no entry unless a key was stored under -1.
     */
    private final Map<Integer, KeyInfo> _keyMap = new TreeMap<Integer, KeyInfo>();
    private int _activeKeyNum = -1;
    private static CryptManager __instance = new CryptManager();

    public static CryptManager instance() {
        return __instance;
    }

    private CryptManager() {}

    /**
     * Turns validForSeconds into an absolute expiry in milliseconds, so 3600 gives now +
     * 3,600,000. The new key becomes active even if another key was active before.
     */
    public void setEncryption(final int keynum, final String key, final long validForSeconds) {
        Ln.d("fc_tmp", "CryptManager.setEncryption() - keynum: %d; validForSeconds: %d", keynum,
                validForSeconds);
        long expires = System.currentTimeMillis() + validForSeconds * 1000;
        KeyInfo keyInfo = new KeyInfo(keynum, key, expires);
        _keyMap.put(keynum, keyInfo);
        _activeKeyNum = keynum;
    }

    public byte[] conditionalEncryptBytes(final byte[] srcdata) {
        KeyInfo keyInfo = _keyMap.get(_activeKeyNum);

        if (null == keyInfo)
            return srcdata;

        // The expired key is removed from the map, so later calls also skip encryption until
        // setEncryption runs again. _activeKeyNum keeps its old value.
        if (keyInfo.expireDate < System.currentTimeMillis()) {
            Ln.d("fc_tmp", "CryptManager.conditionalEncryptBytes() - KeyInfo expired: %d / %d", keyInfo.expireDate,
                    System.currentTimeMillis());
            _keyMap.remove(_activeKeyNum);
            return srcdata;
        }

        String key = keyInfo.key;
        if (StringExtra.isNullOrEmpty(key)) {
            Ln.d("fc_tmp", "CryptManager.conditionalEncryptBytes() - crypt key not found for number: %d", _activeKeyNum);
            return srcdata;
        }
        try {
            Ln.d("fc_tmp", "CryptManager.conditionalEncryptBytes() - byteLength: %s", AESEncryption
                    .convertHexString(key).length);
            byte[] encrypted = AESEncryption.encrypt(srcdata, key, AESEncryption.getBlankIv());
            // The header holds the key number in one byte, so only 0 to 255 survive the round
            // trip, since decrypt reads the byte back unsigned.
            byte[] result = new byte[encrypted.length + 3];
            result[0] = (byte) ':'; // cryptsign1
            result[1] = (byte) '*'; // cryptsign2
            result[2] = Integer.valueOf(_activeKeyNum).byteValue(); // Keynumber
            System.arraycopy(encrypted, 0, result, 3, encrypted.length);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return srcdata;
    }

    public byte[] conditionalDecryptBytes(final byte[] msgBytes) {
        // Input that is null, no longer than the header, or missing the ':' '*' marker is treated
        // as plaintext and returned as is.
        if (msgBytes == null || msgBytes.length <= 3 || msgBytes[0] != (byte) ':' || msgBytes[1] != (byte) '*')
            return msgBytes;

        try {
            int len = msgBytes.length;
            int keynum = msgBytes[2] & 0xFF;
            // The key is chosen by the header number rather than the active one, so any key still
            // in the map can decrypt. Expiry is not checked here.
            KeyInfo keyInfo = _keyMap.get(keynum);

            if (null == keyInfo) {
                Ln.d("fc_tmp", "CryptManager.conditionalDecryptBytes() - keyInfo not found for keynum: %d", keynum);
                return msgBytes;
            }
            String key = keyInfo.key;
            if (key == null) {
                Ln.d("fc_tmp", "CryptManager.conditionalDecryptBytes() - keyInfo not found for keynum: %d", keynum);
                return msgBytes;
            }

            // Uses the same zero IV as conditionalEncryptBytes, so both directions must keep to
            // it.
            byte[] iv = AESEncryption.getBlankIv();
            byte[] toDecrypt = new byte[len - 3];
            System.arraycopy(msgBytes, 3, toDecrypt, 0, len - 3);
            byte[] decrypted = AESEncryption.decrypt(toDecrypt, key, iv);

            return decrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return msgBytes;
    }
}
