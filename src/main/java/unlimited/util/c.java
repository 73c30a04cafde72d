package unlimited.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 hasher for the licence check: if__2 adds bytes, a() gives the 16-byte digest and if_ writes
 * a digest as 32 lower-case hex digits.
 */
public class c {

    private MessageDigest digest;

    public c() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e.toString());
        }
    }

    public void if__2(byte[] bytes, int offset, int length) {
        digest.update(bytes, offset, length);
    }

    public byte[] a() {
        return digest.digest();
    }

    public static String if_(byte[] hash) {
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            hex.append(Character.forDigit((hash[i] >> 4) & 0xf, 16));
            hex.append(Character.forDigit(hash[i] & 0xf, 16));
        }
        return hex.toString();
    }
}
