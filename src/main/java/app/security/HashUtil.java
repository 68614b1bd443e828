/*
 * Turns bytes into uppercase hex text, and builds on it a SHA-1 hash of a string's UTF-8 bytes.
 */
package app.security;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtil {

    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        char[] chars = new char[2 * bytes.length];
        for (int i=0; i<bytes.length; ++i) {
            // Masking drops sign extension: the byte -1 becomes 255 and gives "FF"; without it, b
            // >>> 4 on a negative int would exceed the table.
            int b = bytes[i] & 0xFF;
            // High nibble first, so 0x3C becomes '3' then 'C'.
            chars[2*i] = HEX_DIGITS[b >>> 4];
            chars[2*i+1] = HEX_DIGITS[b & 0x0F];
        }
        return new String(chars);
    }

    public static String sha1Hex(String toHash) {
        // falls back to the input when hashing fails
        String hash = toHash;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            // A 20-byte SHA-1 digest gives 40 hex characters.
            hash = toHex(bytes);
        } catch(NoSuchAlgorithmException ex) {

        } catch (UnsupportedEncodingException ex) {

        }
        return hash;
    }
}
