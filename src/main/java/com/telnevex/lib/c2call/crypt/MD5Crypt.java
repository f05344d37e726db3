/*
 * Turns strings into 32-character lowercase hex MD5 digests for several uses: a plain hash, a
 * session/affiliate/email key, user-auth and registration hashes, and a session-derived key. The
 * last three append a fixed suffix before hashing. Each method builds its input string, hashes its
 * platform-default-charset bytes with a fresh MessageDigest, and passes the 16-byte digest to
 * convertHexString.
 */
package com.telnevex.lib.c2call.crypt;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 based hashes, returned as lowercase hex strings.
 */
public class MD5Crypt {
    public static String crypt( final String s ) {
        MessageDigest md5;
        try{
            // A new MessageDigest per call means the static methods share no state between
            // threads.
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // Any failure here, including a null s, is caught below, so the method returns null
            // instead of throwing.
            md5.update(s.getBytes());
            final byte[] pwhash = md5.digest();
            return convertHexString( pwhash );
        }
        catch(final Exception e){
            System.err.println("crypt"+e);
        }

        return null;
    }

    /**
     * Hashes the lowercased values joined by '#'.
     */
    public static String crypt( final String sessionId, final String affiliateId, final String email ) {
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (final NoSuchAlgorithmException e) {
            System.err.println("crypt"+e);
            return null;
        }

        md5.reset();
        // Each part is lowercased separately before joining, so "A","B","C" and "a","b","c" hash
        // the same. A null argument throws NullPointerException, because only the algorithm lookup
        // is guarded.
        md5.update( (sessionId.toLowerCase()+"#"+affiliateId.toLowerCase()+"#"+email.toLowerCase()).getBytes() );

        final byte[] pwhash = md5.digest();
        return convertHexString( pwhash );
    }

    public static String cryptUserAuth( final String email, final String password ) {
        MessageDigest md5;
        try{
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // The whole joined string is lowercased, password and suffix included, so passwords
            // that differ only in case produce the same hash.
            md5.update( (email+":"+password+":SALT_PLACEHOLDER").toLowerCase().getBytes());
            final byte[] pwhash = md5.digest();
            return convertHexString( pwhash );
        }
        catch(final Exception e){
            System.err.println("cryptUserAuth"+e);
        }

        return null;
    }

    public static String cryptRegister( final String email, final String regid ) {
        MessageDigest md5;
        try{
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // Follows the same scheme as cryptUserAuth, but the different fixed suffix keeps
            // registration hashes apart from auth hashes for the same email and value.
            md5.update( (email+":"+regid+":REGISTER_SALT_PLACEHOLDER").toLowerCase().getBytes());
            final byte[] pwhash = md5.digest();
            return convertHexString( pwhash );
        }
        catch(final Exception e){
            System.err.println("cryptUserAuth"+e);
        }

        return null;
    }


    public static String cryptAWSKey( final String sessionid ) {
        MessageDigest md5;
        try{
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            // Only the session id and a fixed suffix feed the digest, and lowercasing makes
            // session ids that differ only in case map to the same key.
            md5.update( (sessionid+":SALT_PLACEHOLDER").toLowerCase().getBytes());
            final byte[] pwhash = md5.digest();
            return convertHexString( pwhash );
        }
        catch(final Exception e){
            System.err.println("cryptAWSKey"+e);
        }

        return null;
    }

    /**
     * Converts bytes to a lowercase hex string, two digits per byte.
     */
    public static String convertHexString( final byte sig[] ) {
        final int len = sig.length;

        String hexConv = "";

        for (int j = 0; j < len; j++) {
            // Masking with 0x00FF turns the signed byte into 0..255, so byte -1 becomes 255 and is
            // written "ff", not "ffffffff".
            final String hexByte = "" + Integer.toHexString(0x00FF & sig[j]);

            // Single-digit values get a leading zero: 10 gives "a" and is written "0a". Every byte
            // therefore takes exactly two characters, and an empty array yields an empty string.
            if (hexByte.length()==1)
                hexConv+="0"+hexByte;
            else
                hexConv+=hexByte;
        }

        return hexConv;
    }
}
