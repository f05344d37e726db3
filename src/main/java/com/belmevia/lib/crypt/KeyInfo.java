/*
 * Holds a key number, a hex key string and an absolute expiry time in epoch milliseconds.
 */
package com.belmevia.lib.crypt;

public class KeyInfo {
    public int keynum;
    public String key;
    public long expireDate;

    public KeyInfo(final int keynum, final String key, final long expires) {
        this.keynum = keynum;
        this.key = key;
        this.expireDate = expires;
    }
}
