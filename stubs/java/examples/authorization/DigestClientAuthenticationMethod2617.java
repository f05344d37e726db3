// Stand-in for the JAIN-SIP examples' DigestClientAuthenticationMethod2617 (not in the served jain-sip-ri jar):
// the RFC 2617 digest response that SipHandler puts into its Authorization headers.
package examples.authorization;

import java.security.MessageDigest;

/**
 * Computes the RFC 2617 digest response as lowercase hex MD5: initialize stores the request
 * fields, setQpop and setNcvalue add qop data, then generateResponse combines HA1, nonce and HA2.
 */
public class DigestClientAuthenticationMethod2617 {
    private String realm, userName, uri, nonce, password, method, cnonce, algorithm, qop, ncvalue;

    public void setQpop(String qop) { this.qop = qop; }

    public void setNcvalue(String ncvalue) { this.ncvalue = ncvalue; }

    public void initialize(String realm, String userName, String uri, String nonce, String password,
                           String method, String cnonce, String algorithm) {
        this.realm = realm; this.userName = userName; this.uri = uri; this.nonce = nonce;
        this.password = password; this.method = method; this.cnonce = cnonce;
        this.algorithm = algorithm == null || algorithm.isEmpty() ? "MD5" : algorithm;
    }

    public String generateResponse() {
        String ha1 = md5(userName + ":" + realm + ":" + password);
        if (algorithm.equalsIgnoreCase("MD5-sess")) ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
        String ha2 = md5(method.toUpperCase() + ":" + uri);
        if (cnonce == null || qop == null) return md5(ha1 + ":" + nonce + ":" + ha2);
        return md5(ha1 + ":" + nonce + ":" + ncvalue + ":" + cnonce + ":" + qop + ":" + ha2);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
